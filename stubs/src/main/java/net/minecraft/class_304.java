// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** KeyBinding: a named binding with a press counter. */
public class class_304 {
    /** Category of a key binding. */
    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();
    }

    private final String translationKey;
    private class_3675.class_306 key;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.key = type.method_1447(code);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1415() { return key.code() == -1; }
    public String method_1428() { return key.method_1441(); }
    public String method_1431() { return translationKey; }

    /** Rebinds, as the game's Controls screen does. */
    public void method_1422(class_3675.class_306 key) { this.key = key; }

    /** A press of {@code code} while no screen is open counts for every binding on it. */
    public void onKeyPressed(int code) {
        if (key.type() == class_3675.class_307.field_1668 && key.code() == code && code != -1) timesPressed++;
    }
}
