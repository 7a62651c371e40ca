// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.launch.Launcher;

/**
 * SoundManager: plays streamed sounds by pulling their streams in real time at 48 kHz on an
 * engine thread, scaled by the instance volume, and mixes them into the player's output
 * ({@code host/local.wav}). No OpenAL, no positional audio.
 */
public class class_1144 {
    private static final int RATE = 48000;

    private final class_4237 loader = new class_4237();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final Launcher.WavSink out;
    private volatile boolean running = true;

    public class_1144(Launcher.WavSink out) {
        this.out = out;
        Thread engine = new Thread(this::run, "Sound engine");
        engine.setDaemon(true);
        engine.start();
    }

    /** Plays a sound: asks it for its sound set, then opens the stream of its sound. */
    public void method_4873(class_1113 sound) {
        sound.method_4783(this);
        class_1111 s = sound.method_4776();
        // Only streamed sounds can play: the stand-in has no static sound buffers.
        if (s == null || !s.method_4769()) return;
        loader.method_19744(s.method_4767(), sound.method_4787()).whenComplete((stream, error) -> {
            if (stream instanceof class_9673 chunked) channels.add(new Channel(sound, chunked));
            else if (error != null) Launcher.log("[sound] could not load " + s.method_4767() + ": " + error.getMessage());
        });
    }

    public boolean method_4877(class_1113 sound) {
        for (Channel c : channels) if (c.sound == sound && !c.done) return true;
        return false;
    }

    public void method_4870(class_1113 sound) {
        for (Channel c : channels) if (c.sound == sound) end(c);
    }

    /** Called once per client tick: ticks tickable sounds and stops the ones that are done. */
    public void tick() {
        for (Channel c : channels) {
            if (c.done) {
                end(c);
            } else if (c.sound instanceof class_1117 t) {
                t.method_16896();
                if (t.method_4793()) end(c);
            }
        }
    }

    public void shutdown() {
        running = false;
        for (Channel c : channels) end(c);
    }

    private void end(Channel c) {
        c.done = true;
        channels.remove(c);
        try {
            c.stream.close();
        } catch (Exception ignored) {
            // a stream that fails to close is dropped all the same
        }
    }

    private void run() {
        long start = System.nanoTime();
        long written = 0;
        while (running) {
            long due = (System.nanoTime() - start) * RATE / 1_000_000_000L;
            int n = (int) Math.min(due - written, RATE / 10);
            if (n > 0) {
                float[] mix = new float[n];
                for (Channel c : channels) c.mixInto(mix);
                out.write(mix);
                written += n;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static final class Channel {
        final class_1113 sound;
        final class_9673 stream;
        final FloatArrayList buffer = new FloatArrayList();
        volatile boolean done;
        boolean ended;

        Channel(class_1113 sound, class_9673 stream) {
            this.sound = sound;
            this.stream = stream;
        }

        void mixInto(float[] mix) {
            if (done) return;
            while (!ended && buffer.size() < mix.length) ended = !stream.method_59758(buffer::add);
            int n = Math.min(mix.length, buffer.size());
            float volume = sound.method_4781();
            for (int i = 0; i < n; i++) mix[i] += buffer.getFloat(i) * volume;
            buffer.removeElements(0, n);
            // A stream that has ended and been played out stops the source, as OpenAL would.
            if (ended && buffer.isEmpty()) done = true;
        }
    }
}
