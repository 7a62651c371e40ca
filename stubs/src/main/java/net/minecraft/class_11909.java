// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** Click: mouse position and button. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
