/*
 * Checks what the client entrypoint does at start. It sets up two sounds, one of them in a
 * subfolder, and a config with the HUD off, and captures System.out while the game starts. Then it
 * checks the load message, the three created folders, that the config was read, and the default
 * keys of the mod's three bindings. Finally it opens the panel with Y.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the client entrypoint starts the mod. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startCreatesFoldersLoadsLibraryAndRegistersKeys() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.2, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/sub/b.wav"), 0.2, 440, 0.5);
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"hudEnabled\": false}");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is redirected before start so the load message lands in the buffer. It is
        // restored at once after start, and again in finally in case start throws.
        System.setOut(new PrintStream(out, true));
        try (Game game = Game.start(dir)) {
            System.setOut(old);
            // The count of 2 includes sub/b.wav, so sounds in subfolders are counted.
            assertTrue(out.toString().contains("Easy Soundboard loaded (2 sounds)."), out.toString());
            for (String sub : new String[]{"sounds", "tools", "idols"}) assertTrue(Files.isDirectory(game.base().resolve(sub)), sub);
            assertTrue(!ModConfig.get().hudEnabled);
            // Keeps only bindings whose id starts with key.easysoundboard and writes each as
            // "id=key" in array order. The exact-order comparison below depends on that order.
            String[] bound = Arrays.stream(class_310.method_1551().field_1690.field_1839)
                    .filter(k -> k.method_1431().startsWith("key.easysoundboard"))
                    .map(k -> k.method_1431() + "=" + k.method_1428()).toArray(String[]::new);
            assertArrayEquals(new String[]{"key.easysoundboard.open_panel=key.keyboard.y",
                    "key.easysoundboard.open_wheel=key.keyboard.u",
                    "key.easysoundboard.stop_all=key.keyboard.unknown"}, bound);
            assertTrue(game.run("tap Y", "wait 150", "print").contains("Easy Soundboard"));
        } finally {
            System.setOut(old);
        }
    }
}
