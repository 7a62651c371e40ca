// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.launch.Launcher;

/** Util: the operating system opens folders; the stand-in logs what it would open. */
public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {}

    public static class_158 method_668() { return OS; }

    /** OperatingSystem. */
    public static final class class_158 {
        public void method_60932(Path path) {
            Launcher.log("open " + path);
        }
    }
}
