package io.github.calrevik.easysoundboard.audio;

/** 16-bit PCM helpers shared by the decoder, the effects and the mixers. */
public final class Pcm {

    private Pcm() {}

    /** Clamps a summed sample to the 16-bit range -32768..32767. */
    public static int clampInt(int v) {
        return Math.max(-32768, Math.min(32767, v));
    }

    /** Samples {@code from} (inclusive) to {@code to} (exclusive) as floats in 16-bit units. */
    static float[] toFloats(short[] s, int from, int to) {
        float[] out = new float[to - from];
        for (int i = 0; i < out.length; i++) out[i] = s[from + i];
        return out;
    }

    /** Rounds and clamps float samples back to 16 bits. */
    static short[] toShorts(float[] x) {
        short[] out = new short[x.length];
        // Math.round saturates at the int range (NaN gives 0), so clampInt sees every value.
        for (int i = 0; i < x.length; i++) out[i] = (short) clampInt(Math.round(x[i]));
        return out;
    }

    /**
     * Stretches or squeezes {@code in} to exactly {@code outLen} samples by linear interpolation.
     * Returns {@code in} itself when the length already matches.
     */
    static float[] resample(float[] in, int outLen) {
        if (outLen == in.length) return in;
        float[] out = new float[outLen];
        // Example: 44100 samples to 48000 gives a step of 0.91875 input samples per output sample.
        double step = (double) in.length / outLen;
        for (int i = 0; i < outLen; i++) out[i] = at(in, i * step);
        return out;
    }

    /** Value at the fractional position {@code p >= 0}; past the end the last sample repeats. */
    static float at(float[] x, double p) {
        int k = (int) p, last = x.length - 1;
        float a = x[Math.min(k, last)], b = x[Math.min(k + 1, last)];
        return a + (b - a) * (float) (p - k);
    }
}
