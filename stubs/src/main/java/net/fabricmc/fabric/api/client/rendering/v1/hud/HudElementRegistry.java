// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/** The HUD elements, drawn in order of registration. */
public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static synchronized void addLast(class_2960 id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** The registered elements, for the host to draw. */
    public static synchronized Iterable<HudElement> elements() {
        return List.copyOf(ELEMENTS.values());
    }
}
