/*
 * Tests SoundLibrary's file operations on one library, scanned once by init in a temporary game
 * directory. Files sit at the root, in folders and two levels deep, with names chosen to clash.
 * The tests share this library and each one changes it, working mostly on its own files. The
 * checks cover that ids, favorites, hotkeys and wheel slots in ModConfig follow a sound when it is
 * renamed or moved.
 */
package io.github.calrevik.easysoundboard.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import io.github.calrevik.easysoundboard.ModConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library's file rules: names, clashes, ids following moves, the scan depth. */
class LibraryRulesTest {
    @TempDir
    static Path dir;

    /**
     * Root of the sound files under the game directory; tests check the disk through it.
     */
    static Path sounds;

    @BeforeAll
    static void library() throws Exception {
        new FabricLoader(dir, Set.of("easysoundboard"));
        sounds = dir.resolve("easysoundboard/sounds");
        for (String f : new String[]{"r/horn.mp3", "r/other.mp3", "clash.wav", "clash (2).wav", "x/clash.wav",
                "m/one.ogg", "m/clash.wav", "deep/er/hidden.wav", "deep/top.wav", "loose.wav"}) {
            Files.createDirectories(sounds.resolve(f).getParent());
            // Empty files are enough: the tests only need them listed.
            Files.write(sounds.resolve(f), new byte[0]);
        }
        // Runs after every file exists, so one scan sees them all.
        SoundLibrary.init();
    }

    /**
     * Fails the test when the id is not listed, so callers can use the entry directly.
     */
    private static SoundEntry entry(String id) {
        SoundEntry e = SoundLibrary.byId(id);
        assertTrue(e != null, id + " listed");
        return e;
    }

    @Test
    void renameSanitisesKeepsTheExtensionAndRefusesEmptyTakenOrSameNames() {
        SoundEntry horn = entry("r/horn.mp3");
        horn.meta.favorite = true;
        ModConfig.get().wheel.put("0.0", "r/horn.mp3");
        // These three names are refused with null and the file stays in place. The first sanitises
        // to nothing, "other" is already taken in r, and "horn" is the current name.
        assertNull(SoundLibrary.rename(horn, " /:*? "));
        assertNull(SoundLibrary.rename(horn, "other"));
        assertNull(SoundLibrary.rename(horn, "horn"));
        assertTrue(Files.exists(horn.file));
        // Illegal characters are removed and outer spaces trimmed, but the inner space stays; the
        // folder and .mp3 extension are kept.
        assertEquals("r/ab b.mp3", SoundLibrary.rename(horn, " a/<b>|\"\\ b "));
        assertTrue(Files.exists(sounds.resolve("r/ab b.mp3")) && !Files.exists(horn.file));
        assertTrue(entry("r/ab b.mp3").meta.favorite);
        assertEquals("r/ab b.mp3", ModConfig.get().wheel.get("0.0"));
    }

    @Test
    void movesTakeUniqueNamesAndCarryMetaAndWheelSlots() {
        entry("x/clash.wav").meta.hotkey = 70;
        ModConfig.get().wheel.put("1.1", "x/clash.wav");
        // deleting a folder moves its sounds to the root, next to "clash" and "clash (2)"
        SoundLibrary.deleteFolder("x");
        assertFalse(Files.exists(sounds.resolve("x")));
        assertEquals(70, entry("clash (3).wav").meta.hotkey);
        assertEquals("clash (3).wav", ModConfig.get().wheel.get("1.1"));
        assertEquals(-1, entry("clash.wav").meta.hotkey);

        // a folder name is sanitised; moving within a folder changes nothing
        assertEquals("yz/clash (3).wav", SoundLibrary.moveToFolder(entry("clash (3).wav"), "y:z"));
        assertEquals("yz/clash (3).wav", SoundLibrary.moveToFolder(entry("yz/clash (3).wav"), "yz"));
        assertEquals("yz/clash (3).wav", ModConfig.get().wheel.get("1.1"));

        // migrating moves every sound of a folder, clashes numbered
        SoundLibrary.migrateFolder("m", "y/z");
        assertEquals(70, entry("yz/clash (3).wav").meta.hotkey);
        entry("yz/one.ogg");
        entry("yz/clash.wav");
        assertTrue(SoundLibrary.all().stream().noneMatch(e -> e.id.startsWith("m/")));
    }

    @Test
    void foldersAreCreatedAndRenamedUnderCleanFreeNames() {
        // "n?ew" becomes "new"; then a duplicate, an all-illegal name, the root as source, an
        // existing target and an all-illegal target are each refused.
        assertTrue(SoundLibrary.createFolder("n?ew"));
        assertTrue(Files.isDirectory(sounds.resolve("new")));
        assertFalse(SoundLibrary.createFolder("new"));
        assertFalse(SoundLibrary.createFolder("<>"));
        assertFalse(SoundLibrary.renameFolder("", "root"));
        assertFalse(SoundLibrary.renameFolder("new", "deep"));
        assertFalse(SoundLibrary.renameFolder("new", "*"));
        SoundLibrary.moveToFolder(entry("loose.wav"), "new");
        entry("new/loose.wav").meta.favorite = true;
        ModConfig.get().wheel.put("2.2", "new/loose.wav");
        // "ne|wer" becomes "newer"; metadata and wheel slots follow the renamed folder.
        assertTrue(SoundLibrary.renameFolder("new", "ne|wer"));
        assertTrue(entry("newer/loose.wav").meta.favorite);
        assertEquals("newer/loose.wav", ModConfig.get().wheel.get("2.2"));
        assertTrue(SoundLibrary.folders().contains("newer") && !SoundLibrary.folders().contains("new"));
    }

    @Test
    void theScanStopsAtOneFolderLevel() {
        // deep/top.wav is one level down and listed; deep/er/hidden.wav and folder er are not.
        entry("deep/top.wav");
        assertNull(SoundLibrary.byId("deep/er/hidden.wav"));
        assertFalse(SoundLibrary.folders().contains("er"));
        assertTrue(SoundLibrary.folders().containsAll(List.of("deep", "r")));
    }
}
