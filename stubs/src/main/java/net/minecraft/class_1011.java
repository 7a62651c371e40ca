// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** NativeImage: pixels kept as ABGR ints. */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] abgr;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public int method_4307() { return width; }
    public int method_4323() { return height; }

    public void method_4305(int x, int y, int abgr) { this.abgr[y * width + x] = abgr; }

    public int method_61940(int x, int y) { return swap(abgr[y * width + x]); }

    public void method_61941(int x, int y, int argb) { abgr[y * width + x] = swap(argb); }

    /** ABGR and ARGB differ by swapping red and blue. */
    private static int swap(int c) {
        return (c & 0xFF00FF00) | ((c >>> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    @Override
    public void close() {
    }
}
