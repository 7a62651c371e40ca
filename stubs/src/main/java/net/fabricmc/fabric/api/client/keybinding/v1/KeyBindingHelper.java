// Stand-in for Fabric (the mod loader and Fabric API, served by no registry): only what Easy Soundboard calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_310;

/** Adds a mod's key bindings to the game's options. */
public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) {
        class_304[] keys = class_310.method_1551().field_1690.field_1839;
        keys = Arrays.copyOf(keys, keys.length + 1);
        keys[keys.length - 1] = binding;
        class_310.method_1551().field_1690.field_1839 = keys;
        return binding;
    }
}
