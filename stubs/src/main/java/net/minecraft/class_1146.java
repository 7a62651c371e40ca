// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** WeightedSoundSet. */
public class class_1146 {
    public final class_2960 id;
    public final String subtitle;

    public class_1146(class_2960 id, String subtitle) {
        this.id = id;
        this.subtitle = subtitle;
    }
}
