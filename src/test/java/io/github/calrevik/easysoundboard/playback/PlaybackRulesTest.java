/*
 * Tests Mixer's end-of-sound rules by placing ActiveSound instances with backdated start times
 * straight into Mixer.active(), then calling Mixer.tickCleanup to see which are kept, dropped,
 * restarted or followed by the next sound. The library of two short sounds is built once, and
 * reset runs before each test because ModConfig, the mixer and the voice connection are static
 * state shared by every test. waitFor polls for results that appear on another thread.
 */
package io.github.calrevik.easysoundboard.playback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.audio.WavIo;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of playback: when Mixer.cleanup ends, loops or advances a sound; progress and level bars. */
class PlaybackRulesTest {
    /**
     * Treated as one second of audio: the tests take 1000 ms elapsed as its end. Several tests
     * share this one array.
     */
    static final short[] SECOND = new short[48000];
    /**
     * The shared config; tests change its fields directly, so reset must restore them.
     */
    static final ModConfig CFG = ModConfig.get();

    @TempDir
    static Path dir;

    /** A library of a.wav and b.wav; no launcher, so sounds play to the voice side only. */
    @BeforeAll
    static void library() throws Exception {
        // The constructor stores itself as the instance FabricLoader.getInstance() returns, making
        // dir the game directory.
        new FabricLoader(dir, Set.of("easysoundboard"));
        Files.createDirectories(SoundLibrary.soundsDir());
        // Each file holds 4800 zero samples; the tests give ActiveSound their own pcm instead.
        for (String n : new String[]{"a", "b"}) WavIo.write(SoundLibrary.soundsDir().resolve(n + ".wav"), new short[4800]);
        // Rescans after writing so both ids are listed, which gives autoplay b.wav to move on to.
        SoundLibrary.rescan();
        CFG.hearSelf = false;
    }

    @BeforeEach
    void reset() {
        Mixer.stopAll();
        CFG.loop = CFG.autoplay = CFG.singleSound = false;
        VoiceBridge.setSvcConnected(false);
    }

    /**
     * Backdates startedAt so the sound looks elapsedMs into playback, and adds it to the active
     * list directly.
     */
    static ActiveSound playing(String id, long elapsedMs, short[] pcm) {
        ActiveSound s = new ActiveSound(id, id, pcm, true, false);
        s.startedAt = System.currentTimeMillis() - elapsedMs;
        Mixer.active().add(s);
        return s;
    }

    /**
     * First active sound with this id, or null when none plays.
     */
    static ActiveSound instance(String id) {
        return Mixer.active().stream().filter(s -> s.soundId.equals(id)).findFirst().orElse(null);
    }

    @Test
    void naturalEndIsDroppedAfterTheMarginAndAdvancesButAStopDoesNot() throws Exception {
        CFG.autoplay = true;
        // At 1050 ms a one-second sound is past its end but within the margin, so it is kept; at
        // 1200 ms it is dropped and autoplay starts b.wav.
        ActiveSound s = playing("a.wav", 1050, SECOND);
        Mixer.tickCleanup();
        assertTrue(Mixer.active().contains(s), "the engine's last chunk still plays");
        s.startedAt -= 150;
        Mixer.tickCleanup();
        assertFalse(Mixer.active().contains(s));
        waitFor(() -> Mixer.isPlaying("b.wav"));

        Mixer.stopAll();
        playing("a.wav", 200, SECOND);
        Mixer.stop("a.wav");
        // Gives any wrongly triggered autoplay time to appear before checking.
        Thread.sleep(300);
        assertTrue(Mixer.active().isEmpty(), "a user stop must not autoplay");
    }

    @Test
    void loopRestartsTheSameAudioButNotPreviewsStoppedOrPausedSounds() throws Exception {
        CFG.loop = CFG.autoplay = true;
        ActiveSound s = playing("a.wav", 1000, SECOND);
        ActiveSound preview = playing("", 1000, SECOND);
        ActiveSound stopped = playing("b.wav", 1000, SECOND);
        stopped.stop();
        Mixer.tickCleanup();
        // Looping replaces the instance with a new one on the same pcm array and a fresh clock.
        ActiveSound again = instance("a.wav");
        assertNotSame(s, again);
        assertSame(SECOND, again.pcm);
        assertTrue(again.elapsedMs() < 100);
        // The preview (empty id) is not looped and still sits in its margin; the stopped sound is
        // removed and not restarted.
        assertTrue(Mixer.active().contains(preview) && instance("b.wav") == null);
        preview.startedAt -= 150;
        Mixer.tickCleanup();
        assertFalse(Mixer.active().contains(preview));

        Thread.sleep(200);
        assertFalse(Mixer.isPlaying("b.wav"), "loop wins over autoplay");

        Mixer.stopAll();
        // A paused sound is kept even when its clock runs past the end.
        ActiveSound paused = playing("a.wav", 990, SECOND);
        paused.pause();
        paused.startedAt -= 20; // paused 10 ms past the end
        Mixer.tickCleanup();
        assertSame(paused, instance("a.wav"));
    }

    @Test
    void withVoiceActiveASoundLastsUntilItsSamplesAreSentAtMostFiveSecondsOver() {
        // With voice connected, a sound past its time margin stays until readVoice stops returning
        // true.
        VoiceBridge.setSvcConnected(true);
        ActiveSound s = playing("a.wav", 1200, SECOND);
        Mixer.tickCleanup();
        assertSame(s, instance("a.wav"));
        while (s.readVoice(new int[Mixer.FRAME])) { }
        Mixer.tickCleanup();
        assertTrue(Mixer.active().isEmpty());

        // Six seconds into a one-second sound exceeds the five-second allowance, so it goes
        // without being drained.
        playing("a.wav", 6000, SECOND);
        Mixer.tickCleanup();
        assertTrue(Mixer.active().isEmpty());
    }

    @Test
    void progressAndLevelBarsAtTheEdges() throws Exception {
        // No active sound gives -1; an empty pcm gives 0, and 1100 ms into one second is capped at
        // 1.
        assertEquals(-1f, Mixer.progressOf("a.wav"));
        playing("a.wav", 0, new short[0]);
        assertEquals(0f, Mixer.progressOf("a.wav"));
        Mixer.stopAll();
        playing("a.wav", 1100, SECOND);
        assertEquals(1f, Mixer.progressOf("a.wav"));
        Mixer.stopAll();
        playing("a.wav", 500, SECOND).pause();
        float frozen = Mixer.progressOf("a.wav");
        Thread.sleep(100);
        assertEquals(frozen, Mixer.progressOf("a.wav"));
        Mixer.stopAll();

        // loud first half, silent second half; four 250 ms bars, the oldest first
        short[] half = new short[48000];
        // 16384 is half of full scale, so loud bars read 0.5. At 1000 ms the four bars cover
        // 0–1000 ms: two loud, two silent.
        Arrays.fill(half, 0, 24000, (short) 16384);
        ActiveSound s = playing("a.wav", 1000, half);
        assertArrayEquals(new float[]{0.5f, 0.5f, 0f, 0f}, Mixer.levelBars(4, 250));
        s.startedAt += 900;
        short[] quiet = new short[48000];
        Arrays.fill(quiet, (short) 8192);
        ActiveSound t = playing("b.wav", 100, quiet);
        // Now s is 100 ms in (still loud, 0.5) and t reads 0.25; the newest bar takes 0.5, and the
        // older bars, before either started, are 0.
        assertArrayEquals(new float[]{0f, 0f, 0f, 0.5f}, Mixer.levelBars(4, 250), "the loudest, not the sum");
        s.stop();
        t.stop();
        assertArrayEquals(new float[4], Mixer.levelBars(4, 250));
    }

    @Test
    void aSoundStoppedBeforeItsEngineStartRunsLeavesNoStream() throws Exception {
        // Constructing the client gives playPreview somewhere to queue its engine start; stopAll
        // runs before runTasks, so no stream must be left under the sound's path.
        class_310 client = new class_310(new Launcher.WavSink(dir.resolve("local.wav")), 854, 480);
        Mixer.playPreview(SECOND, "p");
        ActiveSound s = Mixer.active().get(0);
        Mixer.stopAll();
        client.runTasks();
        assertNull(McSoundPlayer.openVirtual(class_2960.method_60655("easysoundboard", "sounds/pcm/" + s.uuid + "/" + s.localEpoch + ".ogg")));
    }

    /**
     * Polls every 20 ms and fails by assertion once five seconds pass.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
