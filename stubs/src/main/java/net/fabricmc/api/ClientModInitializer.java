// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.api;

/** The {@code client} entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
