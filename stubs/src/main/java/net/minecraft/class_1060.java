// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** TextureManager: textures by id. */
public class class_1060 {
    private final Map<class_2960, class_1043> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) { textures.put(id, texture); }
    public void method_4615(class_2960 id) { textures.remove(id); }
    public class_1043 method_4619(class_2960 id) { return textures.get(id); }
}
