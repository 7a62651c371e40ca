// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

/** NativeImageBackedTexture; the image is "uploaded" once, on first draw, as the game uploads it once. */
public class class_1043 {
    private final class_1011 image;
    private BufferedImage uploaded;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() { return image; }

    /** The image as drawn by {@link class_332}. */
    BufferedImage uploaded() {
        if (uploaded == null) {
            uploaded = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < image.method_4323(); y++) {
                for (int x = 0; x < image.method_4307(); x++) uploaded.setRGB(x, y, image.method_61940(x, y));
            }
        }
        return uploaded;
    }
}
