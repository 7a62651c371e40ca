/*
 * Tests the theme wheel's colour maths in three ways. First, the wheel is drawn into a 100×100
 * image through class_332, and each pixel inside the disc must equal what pick returns for that
 * point. Second, positionOf and pick must round-trip colours, and pick must clamp off-disc points
 * to the rim, give grey at the centre and return -1 for size 0. Third, rgbToHsv and hsvToRgb must
 * round-trip, with hue wrapping and saturation and value clamped.
 */
package io.github.calrevik.easysoundboard.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** The colour maths of the theme wheel. */
class ColorWheelTest {
    @Test
    void theDrawnDiscShowsWhatAClickPicksAndMarkersSitWhereTheirColourIsPicked() {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        // Drawn at 2,2 with size 96, so the centre is 50,50 and the radius is 48.
        ColorWheel.draw(new class_332(img, null), 2, 2, 96);
        // 3,3 is about 66 px from the centre, outside the disc, so it stays fully transparent 0.
        assertEquals(0, img.getRGB(3, 3), "outside the disc");
        for (int y = 2; y < 98; y++) {
            for (int x = 2; x < 98; x++) {
                // Only pixel centres within 47 of the centre are compared, which skips the pixels
                // on the rim.
                if (Math.hypot(x + 0.5 - 50, y + 0.5 - 50) > 47) continue;
                assertEquals(ColorWheel.pick(x + 0.5, y + 0.5, 2, 2, 96, 1f), img.getRGB(x, y) & 0xFFFFFF, x + "," + y);
            }
        }
        // hue grows clockwise on screen: red to the right, hue 1/4 (yellow-green) below the centre
        assertArrayEquals(new int[]{98, 50}, ColorWheel.positionOf(0xFF0000, 2, 2, 96));
        // Hue grows clockwise, and screen y grows downward, so hue 0.25 lands straight below the
        // centre at 50, 50 + 48 = 98.
        assertArrayEquals(new int[]{50, 98}, ColorWheel.positionOf(ColorWheel.hsvToRgb(0.25f, 1, 1), 2, 2, 96));
        for (int i = 0; i < 24; i++) {
            for (float s : new float[]{0.5f, 1f}) {
                int c = ColorWheel.hsvToRgb(i / 24f, s, 0.8f);
                int[] p = ColorWheel.positionOf(c, 2, 2, 96);
                // Picking at 0.8 brightness where positionOf placed the colour must return each
                // channel within 6 of the original, allowing for whole-pixel positions.
                int picked = ColorWheel.pick(p[0], p[1], 2, 2, 96, 0.8f);
                // Shifts 0, 8 and 16 check blue, green and red.
                for (int shift = 0; shift <= 16; shift += 8) {
                    assertTrue(Math.abs((c >> shift & 0xFF) - (picked >> shift & 0xFF)) <= 6,
                            Integer.toHexString(c) + " picked as " + Integer.toHexString(picked));
                }
            }
        }
    }

    @Test
    void pointsOffTheDiscTakeTheRimColourAndTheCentreIsGrey() {
        int rim = ColorWheel.hsvToRgb(0.5f, 1, 0.5f);
        // Hue 0.5 at full saturation and value 0.5 gives 0.5 × 255 = 127.5, which rounds to 0x80
        // in green and blue.
        assertEquals(0x008080, rim);
        assertEquals(rim, ColorWheel.pick(-500, 50, 2, 2, 96, 0.5f));
        // x 2 on row 50 is exactly on the left rim, so it gives the same colour as the far-off
        // point.
        assertEquals(rim, ColorWheel.pick(2, 50, 2, 2, 96, 0.5f));
        // The centre has saturation 0, giving grey at value 0.5.
        assertEquals(0x808080, ColorWheel.pick(50, 50, 2, 2, 96, 0.5f));
        assertEquals(-1, ColorWheel.pick(50, 50, 2, 2, 0, 1f));
    }

    @Test
    void hsvRoundTripsEveryColourAndWrapsOrClampsItsInputs() {
        for (int r = 0; r < 256; r += 15) {
            for (int g = 0; g < 256; g += 15) {
                for (int b = 0; b < 256; b += 15) {
                    int rgb = r << 16 | g << 8 | b;
                    // The alpha byte is set on input, but hsvToRgb returns plain RGB, so the
                    // comparison is against rgb.
                    float[] hsv = ColorWheel.rgbToHsv(0xFF000000 | rgb);
                    assertEquals(rgb, ColorWheel.hsvToRgb(hsv[0], hsv[1], hsv[2]), Integer.toHexString(rgb));
                }
            }
        }
        int c = ColorWheel.hsvToRgb(0.3f, 0.7f, 0.9f);
        assertEquals(c, ColorWheel.hsvToRgb(1.3f, 0.7f, 0.9f));
        // Hue wraps by whole turns: 1.3 and -0.7 both act as 0.3.
        assertEquals(c, ColorWheel.hsvToRgb(-0.7f, 0.7f, 0.9f));
        // Saturation 3 and value 2 clamp to 1.
        assertEquals(ColorWheel.hsvToRgb(0.3f, 1, 1), ColorWheel.hsvToRgb(0.3f, 3, 2));
        // A negative value clamps to 0, giving black.
        assertEquals(0, ColorWheel.hsvToRgb(0.3f, 1, -1));
    }
}
