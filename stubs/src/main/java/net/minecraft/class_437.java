// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Screen: its widgets, focus, and the input it hands on to them. */
public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sets the screen up for a client and size, then builds its widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_48265(class_339 widget) {
        setFocused(widget);
    }

    private void setFocused(class_339 widget) {
        if (focused != null && focused != widget) focused.method_25365(false);
        focused = widget;
        if (widget != null) widget.method_25365(true);
    }

    public boolean method_25421() { return true; }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_339 child : List.copyOf(children)) child.method_25394(g, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(click, doubleClick)) {
                // a rebuild during the click may have replaced the widget
                if (children.contains(child)) setFocused(child);
                dragging = click.method_74245() == 0;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        return focused != null && dragging && focused.method_25403(click, dx, dy);
    }

    public boolean method_25406(class_11909 click) {
        dragging = false;
        for (class_339 child : List.copyOf(children)) {
            if (child.isMouseOver(click.comp_4798(), click.comp_4799()) && child.method_25406(click)) return true;
        }
        return false;
    }

    /**
     * Scrolling never reaches a widget in this stub, unlike Minecraft, which passes the scroll to
     * the child under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double dx, double dy) {
        return false;
    }

    public boolean method_25404(class_11908 key) {
        // Escape (256) always closes the screen here, whereas Minecraft first asks the screen
        // whether it closes on Escape; Tab and arrow-key focus moves are not stood in for either.
        if (key.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key);
    }

    public boolean method_25400(char chr) {
        return focused != null && focused.method_25400(chr);
    }
}
