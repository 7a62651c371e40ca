/*
 * Supplies the soundboard's colors, gradient painting, time formatting and two themed widgets,
 * reading ModConfig.get() on every call so config edits show on the next frame. Background colors
 * come from bgTopLive and bgBottomLive. These return the configured colors, or a time-based blend
 * from waveSample when wave mode has at least two palette colors. panel and widgetBase pass those
 * colors to vGradient with an alpha taken from the opacity setting. ThemedButton and Slider paint
 * their backdrop through widgetBase, then add accent fills, an outline and a centered, trimmed
 * label.
 */
package io.github.calrevik.easysoundboard.gui;

import io.github.calrevik.easysoundboard.ModConfig;

import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_6382;

/** Shared theme colors, gradients and themed widgets. */
public final class Ui {
    private Ui() {
    }

    public static int accent() { return ModConfig.get().accent; }
    public static int text() { return ModConfig.get().text; }
    /**
     * Keeps the configured text RGB but forces alpha to 0x90 (144), whatever alpha the config
     * holds.
     */
    public static int textDim() { return 0x90000000 | (ModConfig.get().text & 0x00FFFFFF); }

    public static int withAlpha(int rgb, int alpha) {
        // The alpha is clamped before shifting, so 300 becomes 255 and -5 becomes 0; the input's
        // own alpha bits are always discarded.
        return (rgb & 0x00FFFFFF) | (class_3532.method_15340(alpha, 0, 255) << 24);
    }

    /** Live panel gradient - cycles through the wave palette when Wave is on. */
    public static int bgTopLive() {
        ModConfig cfg = ModConfig.get();
        return waveActive() ? waveSample(0.0) : cfg.bgTop;
    }

    public static int bgBottomLive() {
        ModConfig cfg = ModConfig.get();
        if (waveActive()) return waveSample(0.5);
        // With gradient off, both ends equal bgTop, so panel and widgetBase reach vGradient's
        // single-fill path.
        return cfg.gradient ? cfg.bgBottom : cfg.bgTop;
    }

    public static boolean waveActive() {
        ModConfig cfg = ModConfig.get();
        // waveSample needs at least two entries; with an empty list its modulo by n * 3000 would
        // throw.
        return cfg.wave && cfg.waveColors.size() >= 2;
    }

    // Blends between consecutive palette colors, one 3000ms segment per pair, looping
    // over the whole palette; the offset shifts the sample by a fraction of segments.
    private static int waveSample(double segmentOffset) {
        List<Integer> palette = ModConfig.get().waveColors;
        int n = palette.size();
        // Example with 3 colors and the clock at 4500 ms into the 9000 ms loop: segs is 1.5, so
        // the top samples halfway from palette[1] to palette[2]. The bottom's +0.5 gives 2.0,
        // exactly palette[2]. The offset can push segs past n, which is why i is taken modulo n.
        double segs = (System.currentTimeMillis() % (n * 3000L)) / 3000.0 + segmentOffset;
        int i = (int) segs % n;
        float t = (float) (segs - Math.floor(segs));
        // Entries are forced opaque, so the palette may store plain RGB.
        int a = 0xFF000000 | palette.get(i);
        int b = 0xFF000000 | palette.get((i + 1) % n);
        return lerpColor(a, b, t);
    }

    /** The skin panel gradient - top -> bottom. */
    public static void panel(class_332 g, int x0, int y0, int x1, int y1) {
        ModConfig cfg = ModConfig.get();
        // Opacity is scaled to 0-255 by truncation, e.g. 0.5 gives 127; withAlpha clamps anything
        // out of range.
        int a = (int) (cfg.opacity * 255);
        vGradient(g, x0, y0, x1, y1, withAlpha(bgTopLive(), a), withAlpha(bgBottomLive(), a));
    }

    /** Vertical gradient built from stepped bands of filled rects. */
    public static void vGradient(class_332 g, int x0, int y0, int x1, int y1, int top, int bottom) {
        int h = y1 - y0;
        // An empty or inverted rectangle draws nothing.
        if (h <= 0 || x1 <= x0) return;
        if (top == bottom) {
            g.method_25294(x0, y0, x1, y1, top);
            return;
        }
        // At most 24 bands; a region shorter than 24 px gets one band per row. Band edges use h *
        // i / bands with integer division, so the bands tile y0..y1 exactly with no gaps: for h =
        // 100, band 0 covers 0-4 and band 1 covers 4-8.
        int bands = Math.min(24, h);
        for (int i = 0; i < bands; i++) {
            int a = y0 + h * i / bands;
            int b = y0 + h * (i + 1) / bands;
            // t runs from 0 on the first band to 1 on the last, so the end bands are exactly top
            // and bottom; the single-band case (h = 1) avoids 0/0.
            float t = bands == 1 ? 0 : (float) i / (bands - 1);
            g.method_25294(x0, a, x1, b, lerpColor(top, bottom, t));
        }
    }

    public static int lerpColor(int a, int b, float t) {
        // Each 8-bit channel, alpha included, is interpolated separately with unsigned shifts and
        // truncated to int; t = 0 reproduces a's channels.
        int ar = (int) class_3532.method_16439(t, (a >>> 24) & 0xFF, (b >>> 24) & 0xFF);
        int rr = (int) class_3532.method_16439(t, (a >>> 16) & 0xFF, (b >>> 16) & 0xFF);
        int gg = (int) class_3532.method_16439(t, (a >>> 8) & 0xFF, (b >>> 8) & 0xFF);
        int bb = (int) class_3532.method_16439(t, a & 0xFF, b & 0xFF);
        return ar << 24 | rr << 16 | gg << 8 | bb;
    }

    public static String time(long ms) {
        // Example: 83456 ms gives tenths 4 and total 83, so "1:23.4". Minutes never roll into
        // hours: 3,723,000 ms prints "62:03.0".
        long tenths = (ms % 1000) / 100;
        long total = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d.%d", total / 60, total % 60, tenths);
    }

    public static String timeShort(long ms) {
        // Truncates rather than rounds, so 59,999 ms prints "0:59".
        long total = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }

    /** Themed button: gradient fill, outline, hover glow, selected highlight. */
    public static class ThemedButton extends class_339 {
        /**
         * selected, swatch and labelColor are set through the chaining setters below, which return
         * this so they can follow btn(...).
         */
        private final Runnable onPress;
        private boolean selected;
        private int[] swatch;
        private Integer labelColor;

        public ThemedButton(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
        }

        public ThemedButton selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        /** Overrides the label color (e.g. a sound's color-tag swatch). */
        public ThemedButton labelColor(Integer argb) {
            this.labelColor = argb;
            return this;
        }

        /** Shows a small color-tag bar (stacked palette entries) on the button's left edge. */
        public ThemedButton swatch(int... argbs) {
            this.swatch = argbs;
            return this;
        }

        @Override
        public void method_25348(class_11909 event, boolean doubleClick) {
            // onPress runs for every click this override receives; doubleClick is ignored.
            this.method_62888(class_310.method_1551().method_1483());
            onPress.run();
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float a) {
            int x0 = this.method_46426();
            int y0 = this.method_46427();
            int x1 = x0 + this.method_25368();
            int y1 = y0 + this.method_25364();

            // Base: the skin gradient tinted by the opacity slider (solid widgets keep
            // their fixed translucency instead).
            Ui.widgetBase(g, x0, y0, x1, y1);

            // selected is tested first, so it wins over the field_22763 and hover branches; an
            // accentBg of 0 means no tint layer is drawn.
            int accentBg;
            int border;
            int label;
            if (selected) {
                accentBg = withAlpha(accent(), 112);
                border = accent();
                label = text();
            } else if (!this.field_22763) {
                accentBg = 0;
                border = withAlpha(text(), 40);
                label = withAlpha(text(), 96);
            } else if (this.method_25367()) {
                accentBg = withAlpha(accent(), 80);
                border = withAlpha(accent(), 224);
                label = text();
            } else {
                accentBg = withAlpha(accent(), 34);
                border = withAlpha(accent(), 112);
                label = text();
            }
            if (accentBg != 0) {
                g.method_25294(x0, y0, x1, y1, accentBg);
            }
            g.method_73198(x0, y0, this.method_25368(), this.method_25364(), border);

            if (swatch != null && swatch.length > 0) {
                // The bar is 8 px wide, inset 3 px, with each color taking an equal integer share
                // of height minus 6. For a 20-high button with 3 colors, the band is 4 px, so 12
                // of 14 px are striped. The outline spans band * length, so it hugs the stripes
                // rather than the full inset.
                int w = 8;
                int inner = this.method_25364() - 6;
                int band = inner / swatch.length;
                for (int i = 0; i < swatch.length; i++) {
                    g.method_25294(x0 + 3, y0 + 3 + i * band, x0 + 3 + w, y0 + 3 + (i + 1) * band, 0xFF000000 | swatch[i]);
                }
                g.method_73198(x0 + 3, y0 + 3, w, band * swatch.length, withAlpha(text(), 128));
            }

            // labelColor replaces even the selected color, but not the dimmed label drawn when
            // field_22763 is false.
            if (labelColor != null && this.field_22763) {
                label = labelColor;
            }
            class_327 font = class_310.method_1551().field_1772;
            // With a swatch, the trim width drops by 14 instead of 8 and the center moves 5 px
            // right: a 100-wide button at x 0 centers its label at 55 instead of 50.
            int padding = swatch != null ? 14 : 8;
            String text = font.method_27523(this.method_25369().getString(), this.method_25368() - padding);
            int cx = x0 + (this.method_25368() + (swatch != null ? 10 : 0)) / 2;
            // The (height - 8) / 2 offset puts the label 6 px down on a 20-high button.
            g.method_25300(font, text, cx, y0 + (this.method_25364() - 8) / 2, label);
        }

        @Override
        protected void method_47399(class_6382 output) {
            this.method_37021(output);
        }
    }

    public static ThemedButton btn(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
        return new ThemedButton(x, y, width, height, message, onPress);
    }

    /** Widget backdrop: the panel gradient at the opacity slider's alpha (or a fixed
     * translucency when "Solid widgets" is on). */
    private static void widgetBase(class_332 g, int x0, int y0, int x1, int y1) {
        ModConfig cfg = ModConfig.get();
        // Solid mode uses a fixed 240; otherwise 240 is scaled by opacity (0.5 gives 120). Widgets
        // therefore top out at 240, while panel can reach 255.
        int a = cfg.solidWidgets ? 240 : (int) (240 * cfg.opacity);
        vGradient(g, x0, y0, x1, y1, withAlpha(bgTopLive(), a), withAlpha(bgBottomLive(), a));
    }

    /** Themed slider: gradient fill to the live value, accent outline. */
    public static class Slider extends class_357 {
        private final String label;
        private final double min;
        private final double max;
        private final double step;
        private final DoubleConsumer setter;
        private final Format format;

        public Slider(int x, int y, int width, String label, double min, double max, double step,
                      DoubleSupplier getter, DoubleConsumer setter,
                      Format format) {
            // The starting position is (current - min) / (max - min) clamped to 0..1, e.g. 0.5 in
            // 0..2 gives 0.25; this requires max != min.
            super(x, y, width, 20, class_2561.method_43473(), class_3532.method_15350((getter.getAsDouble() - min) / (max - min), 0, 1));
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            this.format = format;
            // This runs after the fields are assigned because the label it builds reads label,
            // format, min, max and step.
            this.method_25346();
        }

        public interface Format {
            String apply(double value);
        }

        private double snapped() {
            // The 0..1 position is mapped into min..max, rounded to the nearest step and clamped.
            // Example in 0..2 with step 0.05 and position 0.333: raw is 0.666, round(13.32) is 13,
            // giving 0.65.
            double raw = min + this.field_22753 * (max - min);
            return class_3532.method_15350(Math.round(raw / step) * step, min, max);
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470(label + ": " + format.apply(snapped())));
        }

        @Override
        protected void method_25344() {
            // The setter receives the snapped value, so the stored setting matches the label text.
            setter.accept(snapped());
        }

        @Override
        public void method_48579(class_332 g, int mouseX, int mouseY, float a) {
            int x0 = this.method_46426();
            int y0 = this.method_46427();
            int w = this.method_25368();
            int h = this.method_25364();
            Ui.widgetBase(g, x0, y0, x0 + w, y0 + h);

            // The fill grows inside a 2 px inset. The 4 px knob travels w - 8, so at full value on
            // a 200-wide slider it spans x0 + 194 to x0 + 198.
            int fill = (int) (this.field_22753 * (w - 4));
            if (fill > 0) {
                g.method_25294(x0 + 2, y0 + 2, x0 + 2 + fill, y0 + h - 2, withAlpha(accent(), this.method_25367() ? 102 : 68));
            }
            int knob = x0 + 2 + (int) (this.field_22753 * (w - 4 - 4));
            g.method_25294(knob, y0 + 1, knob + 4, y0 + h - 1, accent());
            g.method_73198(x0, y0, w, h, withAlpha(accent(), this.method_25367() ? 224 : 112));

            class_327 font = class_310.method_1551().field_1772;
            String text = font.method_27523(this.method_25369().getString(), w - 8);
            g.method_25300(font, text, x0 + w / 2, y0 + (h - 8) / 2, text());
        }
    }

    /** Slider in 0.05 steps that shows its value as a percentage. */
    public static Slider percentSlider(int x, int y, int width, String label, double min, double max,
                                       DoubleSupplier getter,
                                       DoubleConsumer setter) {
        // The step is fixed at 0.05 and the label rounds to whole percents, e.g. 0.75 shows "75%".
        return new Slider(x, y, width, label, min, max, 0.05, getter, setter, v -> Math.round(v * 100) + "%");
    }
}
