/*
 * Drives the sound list through renames, a delete, a favourite, and folder create, fill, rename,
 * migrate and delete. After each step it checks the files under sounds/, the per-sound entries in
 * sounds.json and the wheel slots in config.json. Each action is a click at a fixed x on the row
 * found by its drawn text. meta and wheel read the JSON back from disk, so the asserts show what
 * was saved. The steps build on each other: later ones use names and folders that earlier ones
 * created.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17: renaming, deleting and favouriting sounds; creating, renaming, filling, migrating and deleting folders. */
class FoldersTest {
    @TempDir
    Path dir;

    // x of a sound row's rename and delete icons, of its star, and of a folder header's + → ✎ ✖
    private static final int RENAME = 294, DELETE = 312, STAR = 425, ADD = 369, MIGRATE = 387, EDIT = 405, DROP = 423;

    @Test
    void soundsAndFoldersChangeOnDiskWithTheirIdsInSoundsJsonAndTheWheel() throws Exception {
        Path sounds = Game.base(dir).resolve("sounds");
        // sub/d.wav puts one sound inside a folder, so migration and folder deletion have
        // something to move.
        for (String f : new String[]{"a.wav", "b.wav", "c.wav", "sub/d.wav"}) Game.tone(sounds.resolve(f), 0.2, 440, 0.3);
        // a.wav's hotkey and d.wav's favourite flag must follow each file through every rename and
        // move.
        Files.writeString(Game.base(dir).resolve("sounds.json"), "{\"a.wav\":{\"hotkey\":65},\"sub/d.wav\":{\"favorite\":true}}");
        // The wheel slots point at a.wav and sub/d.wav, so every move can be checked to rewrite
        // them.
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"wheel\":{\"0.0\":\"a.wav\",\"0.1\":\"sub/d.wav\"}}");
        try (Game game = Game.start(dir)) {
            game.run("tap Y", "wait 200");
            // rename: Escape cancels; an empty or taken name keeps the box; Enter applies
            at(game, RENAME, "a");
            game.run("tap ESCAPE");
            // The rename box shows an OK button, so its absence means the box closed.
            assertFalse(game.print().contains("\nOK\n"));
            at(game, RENAME, "a");
            // Deleting the one letter leaves an empty name, which Enter refuses, so the box stays
            // open.
            game.run("tap BACKSPACE", "tap ENTER");
            assertTrue(game.print().contains("\nOK\n"));
            // b is taken by b.wav, so this rename is refused too and a.wav stays on disk.
            game.run("type b", "tap ENTER");
            assertTrue(game.print().contains("\nOK\n"));
            assertTrue(Files.exists(sounds.resolve("a.wav")));
            // The backspace removes the typed b, so the new name is alpha, and the .wav extension
            // is kept on disk.
            game.run("tap BACKSPACE", "type alpha", "tap ENTER");
            assertFalse(game.print().contains("\nOK\n"));
            assertTrue(Files.exists(sounds.resolve("alpha.wav")) && !Files.exists(sounds.resolve("a.wav")));
            // The hotkey moved with the rename, and sounds.json now keys it by alpha.wav.
            assertEquals(65, meta(game, "alpha.wav").get("hotkey").getAsInt());
            assertEquals("alpha.wav", wheel(game, "0.0"));
            // ... or OK
            at(game, RENAME, "b");
            game.run("tap BACKSPACE", "type bravo");
            game.click("OK");
            assertTrue(Files.exists(sounds.resolve("bravo.wav")));

            // delete after confirming (Escape cancels); favourite
            at(game, DELETE, "c");
            // The first click only asks; the file stays until Delete in the prompt is clicked.
            assertTrue(game.print().contains("Delete c?"));
            game.run("tap ESCAPE");
            at(game, DELETE, "c");
            game.click("Delete");
            assertFalse(Files.exists(sounds.resolve("c.wav")));
            at(game, STAR, "bravo");
            assertTrue(meta(game, "bravo.wav").get("favorite").getAsBoolean());

            // New folder: a taken name shows the error and keeps the box
            game.click("New folder");
            game.run("type sub", "tap ENTER");
            // sub exists from the setup, so the name is taken.
            assertTrue(game.print().contains("Invalid or taken folder name"));
            // Three backspaces remove sub before new is typed.
            game.run("tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "type new");
            game.click("OK");
            assertTrue(Files.isDirectory(sounds.resolve("new")));

            // add a sound to it, rename it, migrate sub into it, delete it
            at(game, ADD, "▸ new  (0)");
            // With the folder's + active, clicking alpha's row at x 150 puts it into the folder.
            at(game, 150, "alpha");
            game.run("tap ESCAPE");
            assertTrue(Files.exists(sounds.resolve("new/alpha.wav")));
            at(game, EDIT, "▸ new  (1)");
            // Three backspaces clear new before box is typed.
            game.run("tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "type box", "tap ENTER");
            assertTrue(Files.exists(sounds.resolve("box/alpha.wav")));
            // Renaming the folder rewrote the wheel slot and the sounds.json key to the new path.
            assertEquals("box/alpha.wav", wheel(game, "0.0"));
            assertEquals(65, meta(game, "box/alpha.wav").get("hotkey").getAsInt());
            at(game, MIGRATE, "▸ sub  (1)");
            // Clicking box's header at x 150 makes box the target for sub's sound.
            at(game, 150, "▸ box  (1)");
            assertTrue(Files.exists(sounds.resolve("box/d.wav")));
            assertEquals("box/d.wav", wheel(game, "0.1"));
            // box now counts 2 sounds: alpha and d.
            at(game, DROP, "▸ box  (2)");
            assertFalse(Files.exists(sounds.resolve("box")));
            // Deleting the folder moves its sounds up into sounds/ instead of deleting them, and
            // their wheel slots and metadata follow.
            assertTrue(Files.exists(sounds.resolve("alpha.wav")) && Files.exists(sounds.resolve("d.wav")));
            assertEquals("alpha.wav", wheel(game, "0.0"));
            assertEquals("d.wav", wheel(game, "0.1"));
            assertEquals(65, meta(game, "alpha.wav").get("hotkey").getAsInt());
            assertTrue(meta(game, "d.wav").get("favorite").getAsBoolean());
            // The moved sound is listed by its plain name, d.
            assertTrue(game.print().contains("\nd\n"));
        }
    }

    /** Clicks at {@code x} on the list row showing {@code text}. */
    private static void at(Game game, int x, String text) throws Exception {
        // The y comes from find and the x from the caller, so each icon is hit on the row of its
        // text.
        game.run("click " + x + " " + game.find(text)[1]);
    }

    private static JsonObject meta(Game game, String id) throws Exception {
        // The file is read on each call, so it shows what the last action saved; the assert
        // message names the id together with the whole file.
        JsonObject all = JsonParser.parseString(Files.readString(game.base().resolve("sounds.json"))).getAsJsonObject();
        assertTrue(all.has(id), id + " in " + all);
        return all.getAsJsonObject(id);
    }

    private static String wheel(Game game, String slot) throws Exception {
        // A missing wheel or slot makes this throw, which fails the test at that point.
        return JsonParser.parseString(game.config()).getAsJsonObject().getAsJsonObject("wheel").get(slot).getAsString();
    }
}
