// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** AbstractSoundInstance. */
public abstract class class_1102 implements class_1113 {
    protected class_2960 field_5448;
    protected class_1111 field_5444;
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    protected float field_5442 = 1f;
    protected float field_5441 = 1f;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440;

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id;
        this.field_5447 = category;
        this.field_38800 = random;
    }

    @Override public class_1111 method_4776() { return field_5444; }
    /**
     * Here a null sound gives factor 1; the game's class reads the sound's volume with no null
     * check.
     */
    @Override public float method_4781() { return field_5442 * (field_5444 == null ? 1f : field_5444.method_4771().method_33920()); }
    @Override public boolean method_4787() { return field_5446; }
}
