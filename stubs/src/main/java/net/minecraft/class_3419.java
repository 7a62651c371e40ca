// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

/** SoundCategory. */
public enum class_3419 {
    field_15250
}
