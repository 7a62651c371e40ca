// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

/** The loader: the game directory and which mods are loaded. */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> mods;

    public FabricLoader(Path gameDir, Set<String> mods) {
        this.gameDir = gameDir;
        this.mods = Set.copyOf(mods);
        instance = this;
    }

    public static FabricLoader getInstance() { return instance; }
    public Path getGameDir() { return gameDir; }
    public boolean isModLoaded(String id) { return mods.contains(id); }
}
