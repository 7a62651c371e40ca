// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.function.Supplier;

/** NativeImageBackedTexture. */
public class class_1043 {
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() { return image; }
}
