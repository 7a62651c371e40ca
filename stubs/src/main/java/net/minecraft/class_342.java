// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** TextFieldWidget: one line of text, typed into while focused. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() { return text; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        g.method_25294(x, y, x + method_25368(), y + method_25364(), method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, 0xFF000000);
        int ty = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            g.method_25303(font, placeholder.getString(), x + 4, ty, 0xFF707070);
        } else {
            String shown = text;
            while (!shown.isEmpty() && font.method_1727(shown) > method_25368() - 10) shown = shown.substring(1);
            g.method_25303(font, shown + (method_25370() ? "_" : ""), x + 4, ty, 0xFFE0E0E0);
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        method_25365(true);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Backspace only, at the end: the game's field keeps a cursor and selection and handles
        // more keys.
        if (!method_25370() || key.comp_4795() != 259) return false;
        if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public boolean method_25400(char chr) {
        if (!method_25370() || chr < ' ') return false;
        // Appended at the end, with no listener or predicate; the game inserts at the cursor.
        if (text.length() < maxLength) text += chr;
        return true;
    }
}
