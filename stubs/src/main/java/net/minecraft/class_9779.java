// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** RenderTickCounter, handed to HUD elements. */
public interface class_9779 {
}
