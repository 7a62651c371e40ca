// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** InputUtil: key state and key names, spelled from GLFW's own key constants. */
public final class class_3675 {
    /** GLFW key name without prefix (Y, ESCAPE, LEFT_SHIFT ...) to key code. */
    public static final Map<String, Integer> KEY_CODES = new HashMap<>();
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        for (Field f : org.lwjgl.glfw.GLFW.class.getFields()) {
            String n = f.getName();
            if (!n.startsWith("GLFW_KEY_") || !Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
            try {
                int code = f.getInt(null);
                String name = n.substring("GLFW_KEY_".length());
                KEY_CODES.put(name, code);
                if (code > 0 && !name.equals("LAST")) KEY_NAMES.putIfAbsent(code, name);
            } catch (IllegalAccessException ignored) {
                // public constants are always readable
            }
        }
    }

    private class_3675() {}

    public static boolean method_15987(class_1041 window, int code) {
        return window.heldKeys.contains(code);
    }

    /** Type of an input: keyboard key or mouse button. */
    public enum class_307 {
        field_1668, field_1672;

        public class_306 method_1447(int code) { return new class_306(this, code); }
    }

    /** Key: one key or button. */
    public record class_306(class_307 type, int code) {
        public String method_1441() {
            if (type == class_307.field_1672) return "key.mouse." + (code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1));
            String name = KEY_NAMES.get(code);
            return name == null ? "key.keyboard.unknown" : "key.keyboard." + name.toLowerCase(Locale.ROOT).replace('_', '.');
        }

        public class_2561 method_27445() {
            if (type == class_307.field_1672) return class_2561.method_43470("Button " + (code + 1));
            String name = KEY_NAMES.get(code);
            if (name == null) return class_2561.method_43470("Not Bound");
            StringBuilder out = new StringBuilder();
            for (String word : name.split("_")) {
                if (out.length() > 0) out.append(' ');
                out.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
            }
            return class_2561.method_43470(out.toString());
        }
    }
}
