// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ClientWorld: the client is in a world while one is set. */
public class class_638 {
}
