package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.playback.ActiveSound;
import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3: playing from the panel, with the transport buttons, the waveform and Stop all. */
class PlaybackTest {
    static final String LONG = "long.wav";
    static final String SHORT = "short.wav";

    @TempDir
    Path dir;

    /** The play/stop marker drawn at the start of the row of {@code name}. */
    static String marker(Game game, String name) throws Exception {
        int y = game.find(name)[1] + 2;
        return game.launcher.texts().stream().filter(t -> t.x() == 15 && t.y() == y).findFirst().orElseThrow().text();
    }

    static int peak(Path wav, int from) throws Exception {
        short[] s = Game.samples(wav);
        int max = 0;
        for (int i = from; i < s.length; i++) max = Math.max(max, Math.abs(s[i]));
        return max;
    }

    static boolean heard(Path wav, int from) {
        try {
            return Game.loud(wav, from, 2000) > 0;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static ActiveSound instance(String id) {
        return Mixer.active().stream().filter(s -> s.soundId.equals(id)).findFirst().orElse(null);
    }

    @Test
    void panelPlaysPausesSeeksLoopsAndStops() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/" + LONG), 2.0, 440, 0.8);
        Game.tone(Game.base(dir).resolve("sounds/" + SHORT), 0.4, 660, 0.8);
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"localVolume\": 0.5}");
        try (Game game = Game.start(dir)) {
            Path local = game.local();
            game.run("tap Y");
            Game.waitFor(() -> SoundLibrary.all().stream().allMatch(e -> e.durationMs > 0), 10000);

            // the row marker plays; heard in local.wav at half volume; marker and time line follow
            game.click("long");
            int mark = Game.length(local);
            int[] row = game.find("long");
            game.run("click 15 " + row[1]);
            Game.waitFor(() -> Mixer.progressOf(LONG) > 0.1f, 5000);
            assertEquals("■", marker(game, "long"));
            assertTrue(game.print().matches("(?s).*\n▶ 0:0\\d\\.\\d / 0:02\\.0  \\[0:00\\.0 – 0:02\\.0].*"));
            game.run("click 15 " + row[1]);
            assertTrue(!Mixer.isPlaying(LONG));
            assertEquals("▶", marker(game, "long"));
            int p = peak(local, mark);
            assertTrue(p > 10500 && p < 15700, "peak " + p);

            // play button, pause freezes time and sound, pause again resumes
            game.click("▶");
            Game.waitFor(() -> Mixer.progressOf(LONG) > 0.1f, 5000);
            game.click("⏸");
            assertTrue(Mixer.isPaused(LONG));
            float frozen = Mixer.progressOf(LONG);
            int pausedAt = Game.length(local) + 9600;
            game.run("wait 500");
            assertEquals(frozen, Mixer.progressOf(LONG));
            assertEquals(0, Game.loud(local, pausedAt, 2000));
            game.click("⏸");
            Game.waitFor(() -> !Mixer.isPaused(LONG) && heard(local, pausedAt), 3000);

            // a click at 90% of the waveform seeks there; the stop button ends it
            game.run("click 801 98");
            assertTrue(Mixer.progressOf(LONG) > 0.85f, "progress " + Mixer.progressOf(LONG));
            game.click("■");
            assertTrue(!Mixer.isPlaying(LONG));

            // loop restarts the sound until switched off
            game.click("⟳");
            game.run("click 15 " + game.find("short")[1]);
            Game.waitFor(() -> instance(SHORT) != null, 5000);
            ActiveSound first = instance(SHORT);
            Game.waitFor(() -> instance(SHORT) != null && instance(SHORT) != first, 3000);
            game.click("⟳");
            Game.waitFor(() -> !Mixer.isPlaying(SHORT), 3000);
            assertTrue(game.config().contains("\"loop\": false"));

            // Stop all ends every sound
            game.run("click 15 " + row[1], "click 15 " + game.find("short")[1]);
            Game.waitFor(() -> Mixer.isPlaying(LONG) && Mixer.isPlaying(SHORT), 5000);
            game.click("Stop all");
            assertTrue(Mixer.active().isEmpty());

            // single-sound mode: starting one stops the other
            game.click("Theme");
            game.click("One at a time: OFF");
            game.click("Sound");
            game.run("click 15 " + row[1]);
            Game.waitFor(() -> Mixer.isPlaying(LONG), 5000);
            game.run("click 15 " + game.find("short")[1]);
            assertTrue(!Mixer.isPlaying(LONG));
            Game.waitFor(() -> Mixer.isPlaying(SHORT), 5000);

            // the stop-all key binding (unbound by default; bound to K as in the Controls screen)
            game.run("tap ESCAPE");
            assertEquals("", game.run("bind key.easysoundboard.stop_all K"));
            Mixer.play(SoundLibrary.byId(LONG));
            Game.waitFor(() -> Mixer.isPlaying(LONG), 5000);
            game.run("tap K");
            Game.waitFor(() -> Mixer.active().isEmpty(), 2000);
        }
    }
}
