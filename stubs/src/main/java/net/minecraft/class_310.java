// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.launch.Launcher;

/** MinecraftClient: the open screen, the world, options, the sound engine and queued tasks. */
public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    private final class_1144 soundManager;
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final int width;
    private final int height;

    public class_310(Launcher.WavSink localOut, int width, int height) {
        this.soundManager = new class_1144(localOut);
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1144 method_1483() { return soundManager; }
    public class_1060 method_1531() { return textureManager; }
    public class_1041 method_22683() { return window; }

    /** Queues a task for the client thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; called by the client loop each tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, width, height);
    }
}
