// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** Random. */
public class class_5819 extends java.util.Random {
}
