// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** Sound: one sound file of a set; its location is namespace:sounds/path.ogg. */
public class class_1111 {
    public enum class_1112 { field_5474 }

    private final class_2960 id;
    private final class_5862 volume;
    private final boolean stream;

    public class_1111(class_2960 id, class_5862 volume, class_5862 pitch, int weight,
                      class_1112 type, boolean stream, boolean preload, int attenuation) {
        this.id = id;
        this.volume = volume;
        this.stream = stream;
    }

    public class_2960 method_4767() {
        return class_2960.method_60655(id.method_12836(), "sounds/" + id.method_12832() + ".ogg");
    }

    public class_5862 method_4771() { return volume; }
    public boolean method_4769() { return stream; }
}
