/*
 * Unit tests for AudioFx.render, AudioDecoder and WavIo, working on mono 16-bit PCM at 48 kHz held
 * in short arrays. render is tested for trim, reverse, speed, pitch, gain, boost, normalize, fades
 * and the filter. AudioDecoder is tested on WAV, MP3 and OGG decoding, on duration probing, and on
 * a cache keyed by name. The helpers measure signals: energy is the mean square, hz counts zero
 * crossings and peak gives the largest magnitude. meta builds a SoundMeta through a setter lambda.
 */
package io.github.calrevik.easysoundboard.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import io.github.calrevik.easysoundboard.sound.SoundMeta;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of AudioFx.render, AudioDecoder and WavIo. */
class AudioRulesTest {
    @TempDir
    Path dir;

    /** One second of a sine at 48 kHz. */
    static short[] tone(double hz, double amplitude) {
        short[] s = new short[48000];
        // Amplitude is a fraction of 32767, so 0.5 peaks near 16384.
        for (int i = 0; i < s.length; i++) s[i] = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 48000));
        return s;
    }

    static double energy(short[] s) {
        double e = 0;
        for (short v : s) e += (double) v * v;
        // Math.max(1, …) makes an empty array give 0 rather than NaN from 0/0.
        return e / Math.max(1, s.length);
    }

    /** Upward zero crossings per second. */
    static double hz(short[] s) {
        int n = 0;
        for (int i = 1; i < s.length; i++) if (s[i - 1] < 0 && s[i] >= 0) n++;
        // Scaled by 48000 / length so a shorter array still reports Hz. For example, 440 crossings
        // in 24000 samples read as 880.
        return n * 48000.0 / s.length;
    }

    static int peak(short[] s) {
        int p = 0;
        // v is promoted to int, so -32768 counts as 32768 without overflow.
        for (short v : s) p = Math.max(p, Math.abs(v));
        return p;
    }

    static SoundMeta meta(java.util.function.Consumer<SoundMeta> set) {
        SoundMeta m = new SoundMeta();
        set.accept(m);
        return m;
    }

    @Test
    void neutralKeepsSamplesAndTrimIsAHalfOpenMsRange() {
        short[] base = new short[48000];
        // A sawtooth from -10000 to 9999 with a period of 20000, so any shift or reordering of
        // samples shows up.
        for (int i = 0; i < base.length; i++) base[i] = (short) (i % 20000 - 10000);
        short[] copy = base.clone();
        short[] same = AudioFx.render(base, new SoundMeta());
        assertArrayEquals(base, same);
        // render returns a new array even when no setting changes the samples.
        assertNotSame(base, same);
        // At 48 samples per ms, trimStart 100 drops the first 4800 samples.
        assertArrayEquals(Arrays.copyOfRange(base, 4800, 48000), AudioFx.render(base, meta(m -> m.trimStart = 100)));
        // The range is half-open: [100, 250) ms is samples 4800 up to, but not including, 12000.
        assertArrayEquals(Arrays.copyOfRange(base, 4800, 12000), AudioFx.render(base, meta(m -> { m.trimStart = 100; m.trimEnd = 250; })));
        // trimEnd 9000 ms lies past the 1 s input and is cut to its end, leaving 48000 - 24000
        // samples.
        assertEquals(48000 - 24000, AudioFx.render(base, meta(m -> { m.trimStart = 500; m.trimEnd = 9000; })).length);
        // An end before the start gives an empty array, not an exception.
        assertEquals(0, AudioFx.render(base, meta(m -> { m.trimStart = 300; m.trimEnd = 200; })).length);
        // reverse flips the trimmed part and leaves the shared input alone
        short[] rev = AudioFx.render(base, meta(m -> { m.trimEnd = 100; m.reverse = true; }));
        // trimEnd 100 keeps samples 0..4799, so reversed, rev[i] = base[4799 - i].
        for (int i = 0; i < rev.length; i++) assertEquals(base[4799 - i], rev[i]);
        assertArrayEquals(copy, base);
    }

    @Test
    void speedChangesLengthAndPitchPitchKeepsLength() {
        short[] base = tone(440, 0.5);
        short[] fast = AudioFx.render(base, meta(m -> m.speed = 2f));
        // Double speed halves 48000 to 24000 samples and raises 440 to 880 Hz.
        assertEquals(24000, fast.length);
        assertEquals(880, hz(fast), 10);
        // +12 semitones is one octave, 880 Hz, with the length unchanged.
        short[] up = AudioFx.render(base, meta(m -> m.pitchSemi = 12f));
        assertEquals(48000, up.length);
        assertEquals(880, hz(up), 20);
    }

    @Test
    void levelsFadeAndNormalize() {
        short[] base = tone(440, 0.25);
        assertEquals(peak(base) / 2.0, peak(AudioFx.render(base, meta(m -> m.gain = 0.5f))), 2);
        // 6.0206 dB = 20·log10(2), a factor of 2 on the peak.
        assertEquals(peak(base) * 2.0, peak(AudioFx.render(base, meta(m -> m.boostDb = 6.0206f))), 4);
        // a boost past full scale clips at the 16-bit limits instead of wrapping around
        short[] loud = AudioFx.render(base, meta(m -> m.boostDb = 24f));
        // 24 dB is about ×15.8. A sample that wrapped around would change sign, so each output
        // must be zero or keep the input's sign.
        for (int i = 0; i < loud.length; i++) assertTrue(loud[i] == 0 || Integer.signum(loud[i]) == Integer.signum(base[i]), "wrapped at " + i);
        assertTrue(peak(loud) >= 32767);
        // A tone of amplitude 0.05 is raised to a peak of 32000, within 1.
        assertEquals(32000, peak(AudioFx.render(tone(440, 0.05), meta(m -> m.normalize = true))), 1);
        // All-zero input comes back as all zeros.
        assertArrayEquals(new short[100], AudioFx.render(new short[100], meta(m -> m.normalize = true)));
        // 100 ms linear ramps at both ends; the middle is untouched
        short[] flat = new short[48000];
        Arrays.fill(flat, (short) 10000);
        // fadeMs 100 is 4800 samples. Index 0 is 0, index 2400 is halfway at 5000, index 4800 is
        // full, and the last sample is back at 0.
        short[] faded = AudioFx.render(flat, meta(m -> m.fadeMs = 100));
        assertEquals(0, faded[0]);
        assertEquals(5000, faded[2400], 1);
        assertEquals(10000, faded[4800]);
        assertEquals(0, faded[47999]);
    }

    @Test
    void negativeFilterMufflesHighsPositiveThinsLows() {
        short[] low = tone(100, 0.5), high = tone(8000, 0.5);
        SoundMeta muffle = meta(m -> m.filter = -1f), thin = meta(m -> m.filter = 1f);
        // Filter -1 leaves the 8000 Hz tone under 1 % of its energy and the 100 Hz tone over 80 %;
        // filter +1 does the reverse.
        assertTrue(energy(AudioFx.render(high, muffle)) < energy(high) * 0.01);
        assertTrue(energy(AudioFx.render(low, muffle)) > energy(low) * 0.8);
        assertTrue(energy(AudioFx.render(low, thin)) < energy(low) * 0.01);
        assertTrue(energy(AudioFx.render(high, thin)) > energy(high) * 0.8);
    }

    @Test
    void decodesEveryFormatTo48kMono() throws Exception {
        // 0.5 s, 44.1 kHz stereo, a tone only on the left: resampled and averaged to half level
        int frames = 22050;
        // Stereo 16-bit little-endian frames of 4 bytes each: the tone on the left channel,
        // silence on the right.
        ByteBuffer b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) b.putShort((short) (16000 * Math.sin(2 * Math.PI * 440 * i / 44100))).putShort((short) 0);
        Path wav = dir.resolve("left.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(44100, 16, 2, true, false), frames),
                AudioFileFormat.Type.WAVE, wav.toFile());
        short[] pcm = AudioDecoder.decodeCached("left.wav", wav);
        // 22050 frames at 44.1 kHz is 0.5 s, which is 24000 samples at 48 kHz. Averaging 16000 on
        // the left with 0 on the right gives a peak of 8000.
        assertEquals(24000, pcm.length);
        assertEquals(8000, peak(pcm), 100);
        assertEquals(440, hz(pcm), 5);
        assertEquals(500, AudioDecoder.probeDurationMs(wav));

        Path mp3 = media("tone.mp3"), ogg = media("tone.ogg");
        short[] m = AudioDecoder.decodeCached("tone.mp3", mp3);
        long mp3Ms = AudioDecoder.probeDurationMs(mp3);
        assertEquals(1200, mp3Ms, 60);
        // Samples / 48 gives ms, so the decoded length must match the probed duration within 2 ms.
        assertEquals(mp3Ms, m.length / 48.0, 2);
        // 38400 samples / 48 = 800 ms, matching the probe below.
        assertEquals(38400, AudioDecoder.decodeCached("tone.ogg", ogg).length);
        assertEquals(800, AudioDecoder.probeDurationMs(ogg));
        assertTrue(peak(m) > 5000);
    }

    @Test
    void unreadableFilesProbeToMinusOneAndFailToDecode() throws Exception {
        for (String name : new String[]{"bad.wav", "bad.mp3", "bad.ogg"}) {
            Path f = dir.resolve(name);
            Files.writeString(f, "not audio at all");
            // Each unreadable file probes to -1 and decoding it throws IOException.
            assertEquals(-1, AudioDecoder.probeDurationMs(f), name);
            assertThrows(IOException.class, () -> AudioDecoder.decodeCached(name, f), name);
        }
    }

    @Test
    void wavRoundTripsAndTheCacheHoldsUntilInvalidated() throws Exception {
        short[] pcm = {0, 1, -1, 32767, -32768, 12345, -54, 7};
        Path f = dir.resolve("out.wav");
        WavIo.write(f, pcm);
        assertArrayEquals(pcm, AudioDecoder.decodeCached("out.wav", f));
        WavIo.write(f, new short[4800]);
        // The file now holds 4800 zeros, but the cache under "out.wav" still returns the first
        // decode.
        assertArrayEquals(pcm, AudioDecoder.decodeCached("out.wav", f));
        AudioDecoder.invalidate("out.wav");
        assertEquals(4800, AudioDecoder.decodeCached("out.wav", f).length);
        // 4800 samples at 48 kHz is 100 ms.
        assertEquals(100, AudioDecoder.probeDurationMs(f));
    }

    private Path media(String name) throws IOException {
        Path f = dir.resolve(name);
        // Copies a classpath resource into the temp folder so the decoder reads it from a file
        // path.
        try (InputStream in = getClass().getResourceAsStream("/media/" + name)) {
            Files.copy(in, f);
        }
        return f;
    }
}
