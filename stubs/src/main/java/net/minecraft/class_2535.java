// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ClientConnection: one connection to a server; identity is all the stand-in has. */
public class class_2535 {
}
