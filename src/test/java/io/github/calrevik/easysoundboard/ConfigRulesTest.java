/*
 * Checks how config.json and sounds.json are read and kept consistent, using a helper that writes
 * JSON as the config file under a temporary game folder and reloads it. One test feeds
 * out-of-range numbers and null lists and checks what the loaded fields become. The other binds
 * and clears hotkeys, deletes a sound that fills a wheel slot, and checks how mouse buttons map to
 * bind codes.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules under J5-J7 and J15: config loading, hotkey uniqueness, wheel slots and the bind codes. */
class ConfigRulesTest {
    @TempDir
    Path dir;

    /**
     * Writes json as the config file and reloads it, then returns the instance ModConfig.get()
     * gives after that reload; each call replaces what the call before it loaded.
     */
    private ModConfig load(String json) throws Exception {
        new FabricLoader(dir, Set.of("easysoundboard"));
        // Files.writeString does not create parent folders, so the base folder is made first.
        Files.createDirectories(Game.base(dir));
        Files.writeString(Game.base(dir).resolve("config.json"), json);
        ModConfig.load();
        return ModConfig.get();
    }

    @Test
    void loadClampsRangesAndRepairsNulls() throws Exception {
        assertTrue(load("").hudEnabled); // an empty file reads as null: the defaults stay
        ModConfig c = load("{\"localVolume\": 5, \"voiceVolume\": -1, \"opacity\": 0, \"wheel\": null, \"waveColors\": null,"
                + " \"themes\": null, \"fxPresets\": [null, {\"name\": \" \"}, {\"name\": \"x\"}], \"idolScene\": [null],"
                + " \"idolScenes\": [null, {\"name\": \"s\", \"layers\": null}]}");
        // Shows the clamping: localVolume 5 becomes 2.0, voiceVolume -1 becomes 0.0 and opacity 0
        // becomes 0.3.
        assertEquals("2.0 0.0 0.3", c.localVolume + " " + c.voiceVolume + " " + c.opacity);
        // Null maps and lists become empty ones. Of the three presets, the null one and the
        // blank-named one are dropped, leaving 1. The null scene entry is dropped, and a scene
        // with null layers gets an empty list.
        assertEquals("{} [] [] 1 0 0", c.wheel + " " + c.waveColors + " " + c.themes + " " + c.fxPresets.size()
                + " " + c.idolScene.size() + " " + c.idolScenes.get(0).layers.size());
    }

    @Test
    void hotkeysAndWheelSlotsStayConsistentAndMouseButtonsFromTheThirdOnAreCodesFrom1002() throws Exception {
        // Two short tones give the library two files that can hold hotkeys and wheel slots.
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.1, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 0.1, 440, 0.5);
        // a hand-edited sounds.json can hold a key twice; binding it again leaves one holder
        Files.writeString(Game.base(dir).resolve("sounds.json"), "{\"a.wav\": {\"hotkey\": 75}, \"b.wav\": {\"hotkey\": 75}}");
        // Wheel slot 0.1 points at b.wav, so the later delete can be checked against it.
        ModConfig c = load("{\"wheel\": {\"0.1\": \"b.wav\"}}");
        // The library is initialised only after both sounds.json and the config are on disk.
        SoundLibrary.init();
        SoundLibrary.setHotkey(SoundLibrary.byId("a.wav"), 75);
        // After 75 is bound to a.wav, only a.wav holds it, and b.wav's duplicate binding is gone.
        assertEquals("{a.wav=75}", SoundLibrary.hotkeys().toString());
        SoundLibrary.setHotkey(SoundLibrary.byId("a.wav"), 0); // 0 is no key
        // Clearing the last binding empties both the in-memory map and sounds.json.
        assertEquals("{} {}", SoundLibrary.hotkeys() + " " + Files.readString(Game.base(dir).resolve("sounds.json")));

        // deleting a sound clears its slots
        SoundLibrary.delete(SoundLibrary.byId("b.wav"));
        // c is the instance loaded earlier, so the delete's effect on the wheel shows on it
        // without a reload.
        assertEquals("{}", c.wheel.toString());

        // Button 1 gives -1 and button 2 gives 1002.
        assertEquals("-1 1002", Binds.fromMouseButton(1) + " " + Binds.fromMouseButton(2));
        assertFalse(Binds.isMouse(999));
    }
}
