// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/** One element of the in-game HUD. */
@FunctionalInterface
public interface HudElement {
    void render(class_332 context, class_9779 tickCounter);
}
