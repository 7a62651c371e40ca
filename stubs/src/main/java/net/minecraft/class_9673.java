// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

/** An audio stream read in chunks of float samples; false once nothing more comes. */
public interface class_9673 extends class_4234 {
    boolean method_59758(FloatConsumer out);
}
