// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** KeyInput: a key press with its GLFW key code. */
public record class_11908(int comp_4795, int scancode, int modifiers) {
}
