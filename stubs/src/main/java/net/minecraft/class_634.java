// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** ClientPlayNetworkHandler. */
public class class_634 extends class_8673 {
    public class_634(class_2535 connection) {
        super(connection);
    }
}
