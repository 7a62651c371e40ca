/*
 * Keeps every ActiveSound that plays locally in two maps keyed by its UUID. STREAMS holds the
 * sound that the mixin's lookup reads samples from, and INSTANCES holds the sound's current engine
 * instance. Each instance is named by the sound's UUID plus its localEpoch. openVirtual parses
 * both back out and wraps the sound in a PcmStream bound to that epoch. ActiveSound bumps
 * localEpoch before it calls restart, so a stream left over from an earlier instance reads -1 and
 * ends. Engine stop calls are posted to the client thread with execute, while map updates happen
 * at once on the calling thread.
 */
package io.github.calrevik.easysoundboard.playback;

import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.audio.AudioDecoder;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_1102;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5862;
import net.minecraft.class_9673;

/**
 * Plays an {@link ActiveSound} through Minecraft's own sound engine
 * (master category), streaming samples from memory through a virtual
 * identifier that {@code SoundBufferLibraryMixin} serves.
 */
public final class McSoundPlayer {

    /**
     * Entries leave only through stop; pauseLocal keeps them, so a paused sound can still be found
     * by restart and by openVirtual after it resumes.
     */
    private static final Map<UUID, ActiveSound> STREAMS = new ConcurrentHashMap<>();
    /**
     * Holds at most one engine instance per sound; pauseLocal, restart and stop remove it before
     * the engine is told to stop it.
     */
    private static final Map<UUID, PcmSoundInstance> INSTANCES = new ConcurrentHashMap<>();

    private McSoundPlayer() {}

    /** Called on the client thread. */
    static void start(ActiveSound sound) {
        // Registered before the instance goes to the engine, because openVirtual returns null for
        // an unknown UUID and the mixin then leaves the load on the normal path.
        STREAMS.put(sound.uuid, sound);
        PcmSoundInstance instance = new PcmSoundInstance(sound);
        INSTANCES.put(sound.uuid, instance);
        // The local-playback watchdog counts from engine start.
        sound.localStartedAt = System.currentTimeMillis();
        class_310.method_1551().method_1483().method_4873(instance);
    }

    /** Is our instance actually playing on the engine thread? (used for mid-flight-drop detection) */
    static boolean isEnginePlaying(ActiveSound sound) {
        PcmSoundInstance inst = INSTANCES.get(sound.uuid);
        if (inst == null || inst.stopped) return false;
        return class_310.method_1551().method_1483().method_4877(inst);
    }

    static void stop(UUID uuid) {
        STREAMS.remove(uuid);
        PcmSoundInstance inst = INSTANCES.remove(uuid);
        // The maps are already cleared on the caller's thread, so lookups fail at once; only the
        // engine stop waits for the client thread.
        if (inst != null) {
            inst.stopped = true;
            class_310.method_1551().execute(() ->
                    class_310.method_1551().method_1483().method_4870(inst));
        }
    }

    /** Stop the engine instance but keep the stream entry for resume. */
    static void pauseLocal(ActiveSound sound) {
        PcmSoundInstance inst = INSTANCES.remove(sound.uuid);
        if (inst != null) {
            inst.stopped = true;
            class_310.method_1551().execute(() ->
                    class_310.method_1551().method_1483().method_4870(inst));
        }
    }

    /** Fresh instance from the current cursor (used by resume, seeking and stream resurrection). */
    static void restart(ActiveSound sound) {
        // A stopped sound has neither entry, so restart does nothing for it; a paused sound still
        // has its STREAMS entry and can be restarted.
        if (!STREAMS.containsKey(sound.uuid) && !INSTANCES.containsKey(sound.uuid)) return;
        PcmSoundInstance old = INSTANCES.remove(sound.uuid);
        // Stopping the old instance and starting the new one run in one posted task, so the old
        // one is always stopped first.
        class_310.method_1551().execute(() -> {
            if (old != null) {
                old.stopped = true;
                class_310.method_1551().method_1483().method_4870(old);
            }
            // Checked again inside the task, because the sound may have been stopped after the
            // task was posted.
            if (!sound.stopped) start(sound);
        });
    }

    // --- virtual stream lookup (called from SoundBufferLibraryMixin) ----------
    public static class_9673 openVirtual(class_2960 id) {
        if (!ownsIdentifier(id)) return null;
        String path = id.method_12832();
        try {
            // path is "sounds/pcm/<uuid>/<epoch>.ogg"
            String core = path.substring("sounds/pcm/".length(), path.length() - ".ogg".length());
            int slash = core.indexOf('/');
            UUID uuid = UUID.fromString(core.substring(0, slash));
            int epoch = Integer.parseInt(core.substring(slash + 1));
            ActiveSound s = STREAMS.get(uuid);
            return s == null ? null : new PcmStream(s, epoch);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Only identifiers in this namespace with this path shape are intercepted; all others go
     * through normal loading.
     */
    public static boolean ownsIdentifier(class_2960 id) {
        return "easysoundboard".equals(id.method_12836())
                && id.method_12832().startsWith("sounds/pcm/") && id.method_12832().endsWith(".ogg");
    }

    // --- AudioStream over an ActiveSound --------------------------------------
    private static final class PcmStream implements class_9673 {
        /**
         * Declares mono, 16-bit signed little-endian audio at AudioDecoder.RATE.
         */
        private static final AudioFormat FORMAT =
                new AudioFormat(AudioDecoder.RATE, 16, 1, true, false);

        private final ActiveSound sound;
        private final int epoch;

        PcmStream(ActiveSound sound, int epoch) {
            this.sound = sound;
            this.epoch = epoch;
        }

        @Override public AudioFormat method_19719() { return FORMAT; }

        /**
         * Each call pulls at most 4096 samples from the sound's local cursor.
         */
        @Override
        public boolean method_59758(FloatConsumer out) {
            // true = chunk produced; false once paused, stopped, stale or at the end.
            return sound.readLocalChunk(epoch, out, 4096) > 0;
        }

        /**
         * Nothing to release; the samples belong to the ActiveSound.
         */
        @Override public void close() {}
    }

    // --- the engine instance ---------------------------------------------------
    private static final class PcmSoundInstance extends class_1102
            implements class_1117 {

        private final ActiveSound active;
        volatile boolean stopped;

        PcmSoundInstance(ActiveSound active) {
            // The epoch in the identifier gives each restart a distinct identifier, and through
            // openVirtual a stream tied to that epoch.
            super(class_2960.method_60655("easysoundboard", "pcm/" + active.uuid + "/" + active.localEpoch),
                    class_3419.field_15250, class_1113.method_43221());
            this.active = active;
            this.field_5446 = false;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478; // full volume regardless of camera
            // Volume is taken from the config here and again in method_16896.
            this.field_5442 = (float) ModConfig.get().localVolume;
            this.field_5441 = 1.0f;
            this.field_5439 = this.field_5450 = this.field_5449 = 0;
        }

        @Override
        public class_1146 method_4783(class_1144 soundManager) {
            // volume provider is irrelevant; instance volume governs
            this.field_5444 = new class_1111(this.field_5448,
                    class_5862.method_33908(1f),
                    class_5862.method_33908(1f), 1,
                    class_1111.class_1112.field_5474, true, false, 16);
            return new class_1146(this.field_5448, null);
        }

        @Override
        public boolean method_4793() {
            // Done as soon as this instance is retired or the whole sound is stopped.
            return stopped || active.stopped;
        }

        @Override
        public void method_16896() {
            // Re-reads localVolume, so a config change reaches an instance that is already
            // playing.
            this.field_5442 = (float) ModConfig.get().localVolume;
        }
    }
}
