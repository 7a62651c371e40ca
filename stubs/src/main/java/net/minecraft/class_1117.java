// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** TickableSoundInstance. */
public interface class_1117 extends class_1113 {
    boolean method_4793();
    void method_16896();
}
