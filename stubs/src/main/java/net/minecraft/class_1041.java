// Stand-in for Minecraft (the host game, served by no registry): only what Easy Soundboard calls.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Window: which keys are held down. */
public class class_1041 {
    public final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();
}
