// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ClickableWidget: a rectangle with a message that takes clicks, drags and keys. */
public abstract class class_339 {
    private int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public boolean method_25367() { return hovered; }
    public boolean method_25370() { return focused; }
    public void method_25365(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public final void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Hover ignores visibility and the scissor here, which the game's render checks.
        hovered = isMouseOver(mouseX, mouseY);
        method_48579(g, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 output);

    protected void method_37021(class_6382 output) {
    }

    /** The button click sound; the stand-in's engine has no vanilla sounds, so it stays silent. */
    public void method_62888(class_1144 soundManager) {
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Unlike the game's widget, no visibility check and no click sound precede the click
        // handler.
        if (!field_22763 || click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click, doubleClick);
        return true;
    }

    public void method_25348(class_11909 click, boolean doubleClick) {
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (click.method_74245() != 0) return false;
        method_25349(click, dx, dy);
        return true;
    }

    protected void method_25349(class_11909 click, double dx, double dy) {
    }

    public boolean method_25406(class_11909 click) {
        // No release hook runs here; the game's widget calls onRelease for a left release.
        return click.method_74245() == 0;
    }

    public boolean method_25404(class_11908 key) { return false; }

    public boolean method_25400(char chr) { return false; }
}
