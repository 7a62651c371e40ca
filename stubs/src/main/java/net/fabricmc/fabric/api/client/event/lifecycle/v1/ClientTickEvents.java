// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

/** Client tick events. */
public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    private ClientTickEvents() {}

    /** Called at the end of every client tick. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
