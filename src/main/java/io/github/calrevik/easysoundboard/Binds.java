/*
 * Packs keyboard key codes and mouse buttons into one int, with a mouse button stored as
 * MOUSE_BASE plus its number, so a single bind value can be stored, shown, saved and polled. Each
 * helper asks isMouse first and then takes either the mouse path or the keyboard path.
 */
package io.github.calrevik.easysoundboard;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * 键盘键码与鼠标按键 ({@code 1000 + button}) 的统一绑定编码。<br>
 * 键盘键码都小于 1000，鼠标按键编码在此之上，故单个 int 即可同时表示两者。
 * 通过 {@link #isDown} 统一判定按住。
 */
public final class Binds {
    private Binds() {
    }

    /**
     * Any code at or above this value is read as a mouse button.
     */
    public static final int MOUSE_BASE = 1000;

    public static boolean isMouse(int code) {
        return code >= MOUSE_BASE;
    }

    /** 鼠标按键编号转编码；button 0/1(左/右键) 排除，返回 -1。 */
    public static int fromMouseButton(int button) {
        // Example: button 3 becomes 1003. Buttons 0 and 1 give -1, which isMouse reads as a
        // keyboard code and which callers that skip codes of zero or less treat as unbound.
        return button >= 2 ? MOUSE_BASE + button : -1;
    }

    public static int mouseButton(int code) {
        // Inverse of fromMouseButton, so 1003 gives button 3.
        return code - MOUSE_BASE;
    }

    /**
     * On the mouse branch the raw button number is passed, and on the other branch the unchanged
     * key code.
     */
    public static class_2561 display(int code) {
        return isMouse(code)
                ? class_3675.class_307.field_1672.method_1447(mouseButton(code)).method_27445()
                : class_3675.class_307.field_1668.method_1447(code).method_27445();
    }

    public static String saveName(int code) {
        return isMouse(code)
                ? class_3675.class_307.field_1672.method_1447(mouseButton(code)).method_1441()
                : class_3675.class_307.field_1668.method_1447(code).method_1441();
    }

    /** 统一按住判定:键盘走键码扫描,鼠标按键走 GLFW。 */
    public static boolean isDown(class_310 client, int code) {
        if (isMouse(code)) {
            // With no current GLFW context on this thread the handle is 0, and the button then
            // counts as not held.
            long window = GLFW.glfwGetCurrentContext();
            return window != 0L && GLFW.glfwGetMouseButton(window, mouseButton(code)) == GLFW.GLFW_PRESS;
        }
        return class_3675.method_15987(client.method_22683(), code);
    }
}
