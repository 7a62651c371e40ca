// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** MathHelper. */
public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static long method_53062(long v, long min, long max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
}
