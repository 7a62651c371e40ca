// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** SliderWidget: a 0..1 value set by clicking and dragging. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        setFromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double dx, double dy) {
        setFromMouse(click.comp_4798());
    }

    private void setFromMouse(double mouseX) {
        double value = class_3532.method_15350((mouseX - (method_46426() + 4)) / (method_25368() - 8), 0.0, 1.0);
        if (value != field_22753) {
            field_22753 = value;
            method_25344();
        }
        method_25346();
    }
}
