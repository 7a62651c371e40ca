// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/** AudioStream. */
public interface class_4234 extends AutoCloseable {
    AudioFormat method_19719();

    @Override
    void close() throws IOException;
}
