// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ConstantFloatProvider. */
public final class class_5862 {
    private final float value;

    private class_5862(float value) { this.value = value; }

    public static class_5862 method_33908(float value) { return new class_5862(value); }
    public float method_33920() { return value; }
}
