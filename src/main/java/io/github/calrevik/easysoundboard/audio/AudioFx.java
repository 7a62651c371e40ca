package io.github.calrevik.easysoundboard.audio;

import io.github.calrevik.easysoundboard.sound.SoundMeta;

import java.util.Arrays;

/**
 * Renders trim and effects of a {@link SoundMeta} onto decoded 48 kHz mono audio. Every step
 * is skipped at its neutral value, with the same tolerances as {@link SoundMeta#hasFx()}.
 */
public final class AudioFx {

    private static final int RATE = AudioDecoder.RATE;
    private static final int LOW_PASS = 0, HIGH_PASS = 1, LOW_SHELF = 2, HIGH_SHELF = 3;
    /** Freeverb's comb and allpass lengths, scaled from 44.1 to 48 kHz. */
    private static final int[] COMBS = {1548, 1623, 1695, 1760};
    private static final int[] ALLPASSES = {605, 480};

    private AudioFx() {}

    /** Returns a new buffer with trim and all effects applied; {@code base} is left untouched. */
    public static short[] render(short[] base, SoundMeta m) {
        // Trim points are in ms, 48 samples each, clamped to the buffer.
        int from = (int) Math.min(base.length, Math.max(0, m.trimStart) * RATE / 1000);
        int to = m.trimEnd < 0 ? base.length : (int) Math.min(base.length, m.trimEnd * RATE / 1000);
        if (to <= from) return new short[0];
        if (!m.hasFx()) return Arrays.copyOfRange(base, from, to);
        float[] x = Pcm.toFloats(base, from, to);

        // Speed resamples, so the length divides by it: x2 halves the sound.
        if (Math.abs(m.speed - 1f) > 0.001f) {
            x = Pcm.resample(x, (int) Math.round(x.length / Math.max(0.25, Math.min(4, m.speed))));
        }
        // Pitch resamples by the pitch ratio, then stretches back to the length it had.
        if (Math.abs(m.pitchSemi) > 0.01f) {
            double ratio = Math.pow(2, Math.max(-12, Math.min(12, m.pitchSemi)) / 12);
            x = stretch(Pcm.resample(x, (int) Math.round(x.length / ratio)), x.length);
        }
        if (m.vibrato > 0.005f) x = vibrato(x, m.vibrato);
        // Negative filter muffles: low-pass from 18 kHz down to 300 Hz at -1. Positive thins:
        // high-pass from 40 Hz up to 3 kHz at +1 (Radio's +0.55 cuts below about 430 Hz).
        if (m.filter < -0.01f) biquad(x, LOW_PASS, 18000 * Math.pow(300 / 18000.0, -m.filter), 0);
        if (m.filter > 0.01f) biquad(x, HIGH_PASS, 40 * Math.pow(75, m.filter), 0);
        if (Math.abs(m.bassDb) > 0.01f) biquad(x, LOW_SHELF, 200, m.bassDb);
        if (Math.abs(m.trebleDb) > 0.01f) biquad(x, HIGH_SHELF, 3000, m.trebleDb);
        if (m.ringMod > 0.005f) {
            // Mixes the dry signal with its product with a 60 Hz sine.
            double w = 2 * Math.PI * 60 / RATE;
            for (int i = 0; i < x.length; i++) x[i] *= (float) (1 - m.ringMod + m.ringMod * Math.sin(w * i));
        }
        if (m.distortion > 0.005f) {
            // tanh soft clip relative to the sound's own peak, so quiet files distort alike and
            // the peak stays where it was.
            float peak = peak(x);
            double drive = 1 + 19 * m.distortion, norm = Math.tanh(drive);
            for (int i = 0; i < x.length && peak > 0; i++) {
                x[i] = (float) (Math.tanh(drive * x[i] / peak) / norm * peak);
            }
        }
        if (m.echo > 0.005f) {
            // 300 ms feedback delay; the tail is cut at the end of the sound.
            int d = RATE * 3 / 10;
            float fb = 0.6f * m.echo;
            for (int i = d; i < x.length; i++) x[i] += fb * x[i - d];
        }
        if (m.reverb > 0.005f) reverb(x, m.reverb);
        if (Math.abs(m.gain - 1f) > 0.001f || m.boostDb > 0.01f) {
            float g = m.gain * (float) Math.pow(10, Math.max(0, m.boostDb) / 20);
            for (int i = 0; i < x.length; i++) x[i] *= g;
        }
        if (m.reverse) {
            for (int i = 0, j = x.length - 1; i < j; i++, j--) { float t = x[i]; x[i] = x[j]; x[j] = t; }
        }
        if (m.fadeMs >= 1f) {
            // Linear ramps at both ends, each at most half the sound.
            int n = (int) Math.min(x.length / 2, (long) (m.fadeMs * RATE / 1000));
            for (int i = 0; i < n; i++) { float g = (float) i / n; x[i] *= g; x[x.length - 1 - i] *= g; }
        }
        if (m.normalize) {
            float peak = peak(x);
            // Peak just below full scale (about -0.2 dBFS); silence stays silent.
            if (peak > 0) for (int i = 0; i < x.length; i++) x[i] *= 32000f / peak;
        }
        return Pcm.toShorts(x);
    }

    /**
     * Time-stretches to {@code outLen} samples at the same pitch (WSOLA): windowed grains are
     * overlap-added, each taken near its proportional input position where it best continues the
     * previous grain, so overlapping grains stay in phase.
     */
    private static float[] stretch(float[] in, int outLen) {
        // 2048-sample (43 ms) Hann grains every 512 output samples, each shifted up to ±256
        // samples; dividing by the summed window evens out the overlap.
        int n = 2048, hop = n / 4, tol = 256, prev = 0;
        float[] win = new float[n], out = new float[outLen], sum = new float[outLen];
        for (int j = 0; j < n; j++) win[j] = (float) Math.pow(Math.sin(Math.PI * (j + 0.5) / n), 2);
        double step = (double) in.length / Math.max(1, outLen);
        for (int pos = 0; pos < outLen; pos += hop) {
            int ideal = (int) Math.round(pos * step), src = ideal;
            if (pos > 0) {
                // The previous grain continues with the input at prev + hop; the candidate most
                // correlated with it (every 4th sample of the first 512) wins.
                double best = Double.NEGATIVE_INFINITY;
                int nat = prev + hop;
                for (int c = Math.max(0, ideal - tol); c <= ideal + tol; c += 2) {
                    int len = Math.min(512, in.length - Math.max(c, nat));
                    float corr = 0;
                    for (int j = 0; j < len; j += 4) corr += in[c + j] * in[nat + j];
                    if (corr > best) { best = corr; src = c; }
                }
            }
            prev = src;
            for (int j = 0; j < n && pos + j < outLen && src + j < in.length; j++) {
                out[pos + j] += in[src + j] * win[j];
                sum[pos + j] += win[j];
            }
        }
        for (int i = 0; i < outLen; i++) out[i] = sum[i] > 1e-6f ? out[i] / sum[i] : 0;
        return out;
    }

    /** Pitch wobble: reads through a delay swinging 0..6 ms (at amount 1) five times a second. */
    private static float[] vibrato(float[] x, float amount) {
        double depth = amount * 0.003 * RATE, w = 2 * Math.PI * 5 / RATE;
        float[] y = new float[x.length];
        // 1 - cos starts the delay at 0, so the first samples are not shifted before the start.
        for (int i = 0; i < x.length; i++) y[i] = Pcm.at(x, Math.max(0, i - depth * (1 - Math.cos(w * i))));
        return y;
    }

    /** RBJ-cookbook biquad (Q 0.707, shelf slope 1) of the given type, applied in place. */
    private static void biquad(float[] x, int type, double freq, double db) {
        double w = 2 * Math.PI * freq / RATE, cos = Math.cos(w), alpha = Math.sin(w) / Math.sqrt(2);
        double a = Math.pow(10, db / 40), sq = 2 * Math.sqrt(a) * alpha;
        double b0, b1, b2, a0, a1, a2;
        switch (type) {
            case LOW_PASS -> { b0 = b2 = (1 - cos) / 2; b1 = 1 - cos; a0 = 1 + alpha; a1 = -2 * cos; a2 = 1 - alpha; }
            case HIGH_PASS -> { b0 = b2 = (1 + cos) / 2; b1 = -(1 + cos); a0 = 1 + alpha; a1 = -2 * cos; a2 = 1 - alpha; }
            case LOW_SHELF -> {
                b0 = a * ((a + 1) - (a - 1) * cos + sq); b1 = 2 * a * ((a - 1) - (a + 1) * cos);
                b2 = a * ((a + 1) - (a - 1) * cos - sq); a0 = (a + 1) + (a - 1) * cos + sq;
                a1 = -2 * ((a - 1) + (a + 1) * cos); a2 = (a + 1) + (a - 1) * cos - sq;
            }
            default -> {
                b0 = a * ((a + 1) + (a - 1) * cos + sq); b1 = -2 * a * ((a - 1) + (a + 1) * cos);
                b2 = a * ((a + 1) + (a - 1) * cos - sq); a0 = (a + 1) - (a - 1) * cos + sq;
                a1 = 2 * ((a - 1) - (a + 1) * cos); a2 = (a + 1) - (a - 1) * cos - sq;
            }
        }
        // Direct form I with double state.
        double x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        for (int i = 0; i < x.length; i++) {
            double in = x[i], y = (b0 * in + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2) / a0;
            x2 = x1; x1 = in; y2 = y1; y1 = y;
            x[i] = (float) y;
        }
    }

    /** Schroeder/Freeverb-style reverb: parallel damped combs into series allpasses, added in place. */
    private static void reverb(float[] x, float amount) {
        // Larger amounts also lengthen the tail a little (comb feedback 0.75..0.92).
        float fb = 0.75f + 0.17f * amount, damp = 0.2f;
        float[] wet = new float[x.length];
        for (int d : COMBS) {
            float[] buf = new float[d];
            float lp = 0;
            for (int i = 0; i < x.length; i++) {
                float out = buf[i % d];
                lp = out * (1 - damp) + lp * damp;
                buf[i % d] = x[i] + lp * fb;
                wet[i] += out;
            }
        }
        for (int d : ALLPASSES) {
            float[] buf = new float[d];
            for (int i = 0; i < x.length; i++) {
                float b = buf[i % d], in = wet[i];
                wet[i] = b - in;
                buf[i % d] = in + b * 0.5f;
            }
        }
        for (int i = 0; i < x.length; i++) x[i] = x[i] * (1 - 0.3f * amount) + wet[i] * 0.07f * amount;
    }

    private static float peak(float[] x) {
        float p = 0;
        for (float v : x) p = Math.max(p, Math.abs(v));
        return p;
    }
}
