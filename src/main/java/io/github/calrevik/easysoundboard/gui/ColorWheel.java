package io.github.calrevik.easysoundboard.gui;

import net.minecraft.class_332;

/**
 * A hue/saturation colour disc: hue is the angle around the centre (0 to the right, growing
 * clockwise on screen), saturation the distance from the centre over the radius. Brightness (HSV
 * value) is chosen separately. All colours here are RGB without alpha.
 */
public final class ColorWheel {
    private ColorWheel() {
    }

    /** Draws the disc at full brightness, {@code size} px wide with its top-left at (x, y). */
    public static void draw(class_332 g, int x, int y, int size) {
        if (size <= 0) return;
        double r = size / 2.0;
        // 1 px cells up to about 100 px, coarser beyond, to keep the number of fills bounded.
        int cell = Math.max(1, (size + 99) / 100);
        for (int row = 0; row < size; row += cell) {
            double dy = row + cell / 2.0 - r;
            int runStart = -1;
            int runColor = 0;
            for (int col = 0; col <= size; col += cell) {
                double dx = col + cell / 2.0 - r;
                double dist = Math.sqrt(dx * dx + dy * dy);
                int c = col < size && dist <= r ? hsvToRgb(hue(dx, dy), (float) (dist / r), 1f) : -1;
                // Neighbouring cells of the same colour are merged into one fill.
                if (c != runColor || c == -1) {
                    if (runStart >= 0) {
                        g.method_25294(x + runStart, y + row, x + col, y + Math.min(size, row + cell), 0xFF000000 | runColor);
                    }
                    runStart = c == -1 ? -1 : col;
                    runColor = c;
                }
            }
        }
    }

    /**
     * The colour under the cursor at brightness {@code value}; a point outside the disc takes the
     * rim colour in its direction. -1 when the wheel has no area.
     */
    public static int pick(double mx, double my, int x, int y, int size, float value) {
        if (size <= 0) return -1;
        double r = size / 2.0;
        double dx = mx - (x + r), dy = my - (y + r);
        float sat = (float) Math.min(1.0, Math.sqrt(dx * dx + dy * dy) / r);
        return hsvToRgb(hue(dx, dy), sat, value);
    }

    /** Where {@code color}'s hue and saturation sit on the disc, as {@code {px, py}}. */
    public static int[] positionOf(int color, int x, int y, int size) {
        float[] hsv = rgbToHsv(color);
        double r = size / 2.0;
        double a = hsv[0] * 2 * Math.PI;
        return new int[] {
            (int) Math.round(x + r + Math.cos(a) * hsv[1] * r),
            (int) Math.round(y + r + Math.sin(a) * hsv[1] * r)
        };
    }

    /** The hue (0..1) of an offset from the centre. */
    private static float hue(double dx, double dy) {
        double h = Math.atan2(dy, dx) / (2 * Math.PI);
        return (float) (h < 0 ? h + 1 : h);
    }

    /** RGB (alpha ignored) to {@code {h, s, v}}, each 0..1. */
    public static float[] rgbToHsv(int rgb) {
        float r = (rgb >> 16 & 0xFF) / 255f, g = (rgb >> 8 & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h = 0;
        if (d > 0) {
            if (max == r) h = (g - b) / d;
            else if (max == g) h = 2 + (b - r) / d;
            else h = 4 + (r - g) / d;
            h /= 6;
            if (h < 0) h += 1;
        }
        return new float[] {h, max == 0 ? 0 : d / max, max};
    }

    /** HSV (each 0..1; hue wraps, the others are clamped) to RGB without alpha. */
    public static int hsvToRgb(float h, float s, float v) {
        s = Math.max(0, Math.min(1, s));
        v = Math.max(0, Math.min(1, v));
        float hh = (h - (float) Math.floor(h)) * 6;
        int i = (int) hh % 6;
        float f = hh - (int) hh;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }
}
