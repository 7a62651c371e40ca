package io.github.calrevik.easysoundboard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.class_332;
import net.minecraft.launch.Launcher;

/**
 * Test driver: a game directory with sound files, the launcher started on it the way a player
 * starts the game, and readers for what a run leaves (the panel's text, the WAV files).
 * Surefire forks one JVM per test class, so each class starts the launcher once.
 */
final class Game implements AutoCloseable {
    final Path dir;
    final Launcher launcher;

    private Game(Path dir, Launcher launcher) {
        this.dir = dir;
        this.launcher = launcher;
    }

    /** Starts the launcher on {@code dir}; put files into {@code base(dir)} before. */
    static Game start(Path dir, String... flags) throws Exception {
        boolean svc = java.util.List.of(flags).contains("--svc");
        boolean plasmo = java.util.List.of(flags).contains("--plasmo");
        return new Game(dir, Launcher.start(dir, svc, plasmo));
    }

    static Path base(Path dir) {
        return dir.resolve("easysoundboard");
    }

    Path base() {
        return base(dir);
    }

    /** Runs commands in order and returns what they printed. */
    String run(String... commands) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String c : commands) out.append(launcher.run(c));
        return out.toString();
    }

    /** The texts of a fresh frame, one per line. */
    String print() throws Exception {
        return run("wait 120", "print");
    }

    /**
     * Left part of the first drawn text equal to {@code text}, in GUI pixels, once a fresh frame
     * shows it: under load a frame can lag a click by more than the 120 ms waited first.
     */
    int[] find(String text) throws Exception {
        run("wait 120");
        long end = System.currentTimeMillis() + 5000;
        do {
            for (class_332.DrawnText t : launcher.texts()) {
                if (t.text().equals(text)) return new int[]{t.x() + 3, t.y() + 4};
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("not drawn: " + text + "\n" + print());
    }

    /** Clicks on the first drawn text equal to {@code text}. */
    void click(String text, int... button) throws Exception {
        int[] p = find(text);
        run("click " + p[0] + " " + p[1] + (button.length > 0 ? " " + button[0] : ""));
    }

    static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    String config() throws IOException {
        return Files.readString(base().resolve("config.json"));
    }

    /** A sine tone as a 44.1 kHz stereo 16-bit WAV, so decoding converts rate and channels. */
    static void tone(Path file, double seconds, double hz, double amplitude) throws IOException {
        int frames = (int) (seconds * 44100);
        ByteBuffer b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            short s = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 44100));
            b.putShort(s).putShort(s);
        }
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(b.array()), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
    }

    /** Copies a test resource (media/...) to {@code file}. */
    static void copy(String resource, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (InputStream in = Game.class.getResourceAsStream("/media/" + resource)) {
            Files.copy(in, file);
        }
    }

    /** Samples of a 48 kHz mono 16-bit WAV the host wrote. */
    static short[] samples(Path wav) throws IOException {
        byte[] b = Files.readAllBytes(wav);
        ByteBuffer buf = ByteBuffer.wrap(b, 44, b.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        short[] out = new short[buf.remaining() / 2];
        buf.asShortBuffer().get(out);
        return out;
    }

    /** Number of samples of {@code wav} from {@code from} on whose magnitude reaches {@code level}. */
    static int loud(Path wav, int from, int level) throws IOException {
        short[] s = samples(wav);
        int n = 0;
        for (int i = Math.max(0, from); i < s.length; i++) if (Math.abs(s[i]) >= level) n++;
        return n;
    }

    static int length(Path wav) throws IOException {
        return (int) ((Files.size(wav) - 44) / 2);
    }

    Path local() {
        return dir.resolve("host/local.wav");
    }

    Path voice() {
        return dir.resolve("host/voice.wav");
    }

    @Override
    public void close() {
        launcher.quit();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString();
    }
}
