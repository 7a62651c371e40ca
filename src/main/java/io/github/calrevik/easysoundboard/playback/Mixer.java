package io.github.calrevik.easysoundboard.playback;

import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.audio.AudioDecoder;
import io.github.calrevik.easysoundboard.audio.AudioFx;
import io.github.calrevik.easysoundboard.audio.Pcm;
import io.github.calrevik.easysoundboard.gui.SoundboardScreen;
import io.github.calrevik.easysoundboard.sound.SoundEntry;
import io.github.calrevik.easysoundboard.sound.SoundMeta;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

/**
 * Owns all active playback and produces the per-frame voice payload.
 * Local playback is handled entirely by {@link McSoundPlayer} (MC engine);
 * this class only keeps the shared list for voice mixing and queries.
 */
public final class Mixer {

    /**
     * 960 samples is 20 ms at 48 kHz.
     */
    public static final int FRAME = 960;

    /**
     * Copy-on-write so audio threads can iterate while the client thread adds and removes sounds.
     */
    private static final CopyOnWriteArrayList<ActiveSound> ACTIVE = new CopyOnWriteArrayList<>();

    private Mixer() {}

    /** Decode + FX-render on a worker thread, then start playback. */
    public static void play(SoundEntry entry) {
        play(entry, 0f);
    }

    public static void play(SoundEntry entry, float startFraction) {
        // Stops on the calling thread before the async decode, so the new sound never overlaps the
        // old ones.
        if (ModConfig.get().singleSound) stopAll();
        // A snapshot keeps edits made during the async render out of this playback.
        SoundMeta metaSnapshot = entry.meta.copy();
        CompletableFuture.runAsync(() -> {
            try {
                short[] base = AudioDecoder.decodeCached(entry.id, entry.file);
                short[] pcm = AudioFx.render(base, metaSnapshot);
                ActiveSound sound = new ActiveSound(entry.id, entry.name, pcm, true, ModConfig.get().hearSelf);
                // Fractions up to 0.001 start at the beginning. Example: 0.25 over 96000 samples
                // starts at 24000, with startedAt set 500 ms back.
                if (startFraction > 0.001f) {
                    int pos = (int) Math.min(pcm.length - 1, (long) ((double) startFraction * pcm.length));
                    sound.voiceCursor = pos;
                    sound.localCursor = pos;
                    sound.startedAt = System.currentTimeMillis() - (pos * 1000L / AudioDecoder.RATE);
                }
                // Runs on the worker thread; start() posts the engine part to the client thread.
                start(sound);
            } catch (Exception e) {
                EasySoundboardClient.LOGGER
                        .warn("Could not play {}", entry.id, e);
            }
        });
    }

    /** Live FX update for instances already playing: re-render and swap in place. */
    public static void reapplyFx(SoundEntry entry) {
        boolean anyLive = false;
        // Skips the decode and render when no instance of this sound is still live.
        for (ActiveSound s : ACTIVE) if (s.soundId.equals(entry.id) && !s.finished()) { anyLive = true; break; }
        if (!anyLive) return;
        SoundMeta metaSnapshot = entry.meta.copy();
        CompletableFuture.runAsync(() -> {
            try {
                short[] base = AudioDecoder.decodeCached(entry.id, entry.file);
                short[] rendered = AudioFx.render(base, metaSnapshot);
                // Every live instance of the sound receives the same rendered array.
                for (ActiveSound s : ACTIVE) {
                    if (s.soundId.equals(entry.id) && !s.finished()) s.replaceRendered(rendered);
                }
            } catch (Exception e) {
                EasySoundboardClient.LOGGER
                        .warn("Live FX reapply failed for {}", entry.id, e);
            }
        });
    }

    /** Move the playback cursor of the first live instance of a sound. */
    public static void seek(String soundId, float fraction) {
        // Only the first live match moves; other instances keep their position.
        for (ActiveSound s : ACTIVE) {
            if (s.soundId.equals(soundId) && !s.finished()) {
                s.seekToFraction(fraction);
                return;
            }
        }
    }

    /** One-off preview of already-rendered audio (editor). Local-only. */
    public static void playPreview(short[] rendered, String name) {
        stopAll();
        // An empty soundId keeps previews out of loop and autoplay, and toVoice is false, so
        // listeners never hear them.
        start(new ActiveSound("", name, rendered, false, true));
    }

    private static void start(ActiveSound sound) {
        ACTIVE.add(sound);
        if (sound.toLocal) {
            // The sound is already in ACTIVE, so voice mixing starts before the engine instance
            // exists. A sound stopped before the posted start runs is not registered.
            class_310.method_1551().execute(() -> { if (!sound.stopped) McSoundPlayer.start(sound); });
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<ActiveSound> active() { return ACTIVE; }

    public static boolean isPlaying(String soundId) {
        for (ActiveSound s : ACTIVE) if (s.soundId.equals(soundId) && !s.finished()) return true;
        return false;
    }

    public static float progressOf(String soundId) {
        for (ActiveSound s : ACTIVE) {
            if (s.soundId.equals(soundId) && !s.finished()) {
                long d = s.durationMs();
                // Zero-length audio reports 0; -1 below means no live instance.
                return d <= 0 ? 0 : Math.max(0, Math.min(1, (float) s.elapsedMs() / d));
            }
        }
        return -1f;
    }

    public static boolean isPaused(String soundId) {
        for (ActiveSound s : ACTIVE) {
            if (s.soundId.equals(soundId) && !s.finished() && s.isPaused()) return true;
        }
        return false;
    }

    public static void togglePause(String soundId) {
        boolean anyRunning = false;
        for (ActiveSound s : ACTIVE) {
            // If any instance is running, all running ones pause; only when none is running are
            // the paused ones resumed.
            if (s.soundId.equals(soundId) && !s.finished() && !s.isPaused()) { anyRunning = true; s.pause(); }
        }
        if (!anyRunning) {
            for (ActiveSound s : ACTIVE) {
                if (s.soundId.equals(soundId) && !s.finished()) s.resume();
            }
        }
    }

    public static void stop(String soundId) {
        for (ActiveSound s : ACTIVE) {
            if (s.soundId.equals(soundId)) {
                s.stop();
                McSoundPlayer.stop(s.uuid);
            }
        }
        // cleanup drops the stopped sounds, and the stopped flag keeps autoplay from firing for
        // them.
        cleanup();
    }

    public static void stopAll() {
        for (ActiveSound s : ACTIVE) {
            s.stop();
            McSoundPlayer.stop(s.uuid);
        }
        // Only the stopped ones go: a sound an async decode added meanwhile stays reachable.
        ACTIVE.removeIf(s -> s.stopped);
    }

    /** Pause every running instance. */
    public static void pauseAll() {
        for (ActiveSound s : ACTIVE) if (!s.stopped && !s.finished() && !s.isPaused()) s.pause();
    }

    /**
     * Safety net for local playback: re-attach the engine instance when it
     * stopped playing before the end of the content (0.5s grace after each
     * engine start).
     */
    public static void tickLocalMonitors() {
        if (ACTIVE.isEmpty()) return;
        if (class_310.method_1551().field_1687 == null) return;
        long now = System.currentTimeMillis();
        for (ActiveSound s : ACTIVE) {
            if (!s.toLocal || s.stopped || s.isPaused() || s.finished()) continue;
            // Ignores the last 300 ms of content and the first 500 ms after each engine start, so
            // start-up and the tail are not mistaken for a drop.
            boolean engineLost = s.elapsedMs() < s.durationMs() - 300 && now - s.localStartedAt > 500
                    && !McSoundPlayer.isEnginePlaying(s);
            if (engineLost) s.resurrectLocal();
        }
    }

    /** Called from the client tick: drop finished sounds. */
    public static void tickCleanup() {
        cleanup();
    }

    private static void cleanup() {
        for (ActiveSound s : ACTIVE) {
            // Looping triggers as soon as the clock reaches the duration, before finished() could
            // end the sound. Previews (empty id) never loop.
            if (ModConfig.get().loop && !s.stopped && !s.isPaused() && !s.soundId.isEmpty()
                    && s.elapsedMs() >= s.durationMs()) {
                McSoundPlayer.stop(s.uuid);
                // Removing while iterating is allowed here; the loop keeps its copy-on-write
                // snapshot.
                ACTIVE.remove(s);
                // restart from the beginning with the same rendered audio
                start(new ActiveSound(s.soundId, s.name, s.pcm, s.toVoice, ModConfig.get().hearSelf));
                continue;
            }
            if (s.finished()) {
                McSoundPlayer.stop(s.uuid);
                ACTIVE.remove(s);
                // The stopped flag separates user stops from natural ends.
                if (ModConfig.get().autoplay && !ModConfig.get().loop
                        && !s.stopped && !s.soundId.isEmpty()) {
                    // Autoplay runs on natural ends only.
                    SoundboardScreen.autoAdvance(s.soundId);
                }
            }
        }
    }

    // --- called from the audio loop threads ---------------------------------
    /** Next frame of voice-backend audio from all playing sounds; null = silence. */
    static short[] nextVoiceFrame() {
        if (ACTIVE.isEmpty()) return null;
        // An int accumulator lets overlapping sounds exceed the short range until a single clamp
        // at the end.
        int[] acc = new int[FRAME];
        boolean has = false;
        for (ActiveSound s : ACTIVE) has |= s.readVoice(acc);
        // null tells the caller to send silence.
        if (!has) return null;
        short[] out = new short[FRAME];
        for (int i = 0; i < FRAME; i++) out[i] = (short) Pcm.clampInt(acc[i]);
        return out;
    }

    /**
     * Mix sounds into a captured mic frame in place for the voice backend.
     * Applies 'mute mic while playing' so listeners hear the sound alone.
     * Returns true if anything was mixed.
     */
    static boolean mixInto(short[] samples) {
        if (ACTIVE.isEmpty()) return false;
        int[] acc = new int[samples.length];
        boolean has = false;
        for (ActiveSound s : ACTIVE) has |= s.readVoice(acc);
        if (!has) return false;
        boolean muteMic = ModConfig.get().muteMicWhilePlaying;
        for (int i = 0; i < samples.length; i++) {
            // The mic is muted only in frames where some sound produced samples.
            int m = muteMic ? 0 : samples[i];
            samples[i] = (short) Pcm.clampInt(m + acc[i]);
        }
        return true;
    }

    /**
     * Live level bars for the hear-through display: peak (0..1) of the most
     * recent windows of the already-rendered audio.
     */
    public static float[] levelBars(int bars, int msPerBar) {
        float[] out = new float[bars];
        // Example: 50 ms per bar gives 2400 samples.
        int win = msPerBar * AudioDecoder.RATE / 1000;
        for (ActiveSound s : ACTIVE) {
            if (s.finished()) continue;
            for (int b = 0; b < bars; b++) {
                // Bar 0 is the oldest window and the last bar ends at the current position.
                // Example: 4 bars of 50 ms look back 150, 100, 50 and 0 ms.
                long back = (long) (bars - 1 - b) * msPerBar;
                float p = s.windowPeak(back, win);
                // Overlapping sounds show the loudest peak, not the sum.
                if (p > out[b]) out[b] = p;
            }
        }
        return out;
    }
}
