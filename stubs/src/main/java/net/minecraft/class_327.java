// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** TextRenderer: a plain AWT font about the size of the game's 8 px glyphs. */
public class class_327 {
    public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private static final FontMetrics METRICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

    public final int field_2000 = 9;

    public int method_1727(String text) {
        return METRICS.stringWidth(text);
    }

    /** The longest start of {@code text} no wider than {@code width}. */
    public String method_27523(String text, int width) {
        int end = text.length();
        while (end > 0 && METRICS.stringWidth(text.substring(0, end)) > width) end--;
        return text.substring(0, end);
    }
}
