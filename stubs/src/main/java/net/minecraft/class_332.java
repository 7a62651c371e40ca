// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * DrawContext: draws into a {@link BufferedImage} with Java2D, through the pose stack and the
 * scissor, and records the strings drawn so a frame can be read as text.
 */
public class class_332 {
    /** A string drawn in this frame, at its top-left position. */
    public record DrawnText(int x, int y, String text) {
    }

    private final BufferedImage image;
    private final Graphics2D g;
    private final class_1060 textures;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    public final List<DrawnText> texts = new ArrayList<>();

    public class_332(BufferedImage image, class_1060 textures) {
        this.image = image;
        this.textures = textures;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(class_327.FONT);
    }

    public int method_51421() { return image.getWidth(); }
    public int method_51443() { return image.getHeight(); }
    public Matrix3x2fStack method_51448() { return pose; }

    private void begin(int argb) {
        Matrix3x2f m = pose;
        // The scissor is a rectangle fixed on screen: set it before the pose's transform, so no rotation turns it.
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setColor(new Color(argb, true));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        begin(argb);
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_73198(int x, int y, int width, int height, int argb) {
        method_25294(x, y, x + width, y + 1, argb);
        method_25294(x, y + height - 1, x + width, y + height, argb);
        method_25294(x, y + 1, x + 1, y + height - 1, argb);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void method_44380() {
        scissors.pop();
    }

    public void method_25303(class_327 font, String text, int x, int y, int argb) {
        // As in the game, a colour with no alpha at all draws nothing.
        if ((argb >>> 24) == 0 || text.isEmpty()) return;
        Rectangle clip = scissors.peek();
        if (clip == null || clip.intersects(x, y, font.method_1727(text), 9)) texts.add(new DrawnText(x, y, text));
        begin(argb & 0xFF000000);
        g.drawString(text, x + 1, y + 8);
        begin(argb);
        g.drawString(text, x, y + 7);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int argb) {
        method_25303(font, text, centerX - font.method_1727(text) / 2, y, argb);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int argb) {
        method_25300(font, text.getString(), centerX, y, argb);
    }

    /** Draws the region (u, v, regionW x regionH) of a texture of texW x texH stretched to w x h. */
    public void method_25302(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
                             int w, int h, int regionW, int regionH, int texW, int texH) {
        class_1043 texture = textures.method_4619(id);
        if (texture == null) return;
        class_1011 src = texture.method_4525();
        BufferedImage img = texture.uploaded();
        begin(0xFFFFFFFF);
        g.setComposite(AlphaComposite.SrcOver);
        int sx = Math.round(u * src.method_4307() / texW);
        int sy = Math.round(v * src.method_4323() / texH);
        int sw = regionW * src.method_4307() / texW;
        int sh = regionH * src.method_4323() / texH;
        g.drawImage(img, x, y, x + w, y + h, sx, sy, sx + sw, sy + sh, null);
    }
}
