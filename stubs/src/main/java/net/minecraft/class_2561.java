// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Text: literal or translatable, with %s arguments. */
public class class_2561 {
    /** The loaded language: the mod's en_us.json plus the few game texts it uses. */
    public static final Map<String, String> LANGUAGE = new HashMap<>(Map.ofEntries(
            Map.entry("gui.done", "Done"), Map.entry("gui.cancel", "Cancel"),
            Map.entry("key.forward", "Walk Forwards"), Map.entry("key.left", "Strafe Left"),
            Map.entry("key.back", "Walk Backwards"), Map.entry("key.right", "Strafe Right"),
            Map.entry("key.jump", "Jump"), Map.entry("key.inventory", "Open/Close Inventory"),
            Map.entry("key.chat", "Open Chat"), Map.entry("key.drop", "Drop Selected Item")));

    private final String literal;
    private final String key;
    private final Object[] args;

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) { return new class_2561(text, null, null); }
    public static class_2561 method_43473() { return method_43470(""); }
    public static class_2561 method_43471(String key) { return new class_2561(null, key, new Object[0]); }
    public static class_2561 method_43469(String key, Object... args) { return new class_2561(null, key, args); }

    public String getString() {
        if (literal != null) return literal;
        String format = LANGUAGE.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // Only plain %s is filled in here; the game also reads positional %1$s and %% escapes.
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == 's') {
                out.append(next < args.length ? argString(args[next++]) : "");
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
    }

    /**
     * Returns the plain string here; the game's text gives a debug form of content, style and
     * siblings.
     */
    @Override
    public String toString() { return getString(); }
}
