// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** GameOptions: the key bindings and the hidden-HUD flag. */
public class class_315 {
    public class_304[] field_1839 = {
        vanilla("key.forward", GLFW.GLFW_KEY_W), vanilla("key.left", GLFW.GLFW_KEY_A),
        vanilla("key.back", GLFW.GLFW_KEY_S), vanilla("key.right", GLFW.GLFW_KEY_D),
        vanilla("key.jump", GLFW.GLFW_KEY_SPACE), vanilla("key.inventory", GLFW.GLFW_KEY_E),
        vanilla("key.chat", GLFW.GLFW_KEY_T), vanilla("key.drop", GLFW.GLFW_KEY_Q),
    };
    public boolean field_1842;

    private static class_304 vanilla(String key, int code) {
        return new class_304(key, class_3675.class_307.field_1668, code, class_304.class_11900.field_62556);
    }
}
