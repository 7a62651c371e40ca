// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** NarrationMessageBuilder: narration is not stood in for. */
public interface class_6382 {
}
