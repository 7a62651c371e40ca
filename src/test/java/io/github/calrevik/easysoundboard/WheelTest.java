/*
 * Covers assigning wheel slots in the panel's editor and using them from the wheel. U opens the
 * wheel, and clicking an empty "+" leads to the editor. There slots are assigned and cleared, and
 * each step is checked against the "wheel" map in config.json, whose keys are page index and slot
 * such as '0.0'. The test then reopens the wheel to play, stop and clear a slot.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.github.calrevik.easysoundboard.playback.Mixer;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7: the wheel plays, stops and clears slots; empty slots lead to the panel's wheel editor. */
class WheelTest {
    @TempDir
    Path dir;

    @Test
    void wheelSlotsAreAssignedInTheEditorAndPlayStopAndClearFromTheWheel() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 1.5, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 1.5, 660, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("tap U");
            game.find("Click to play or stop, right-click to clear");
            game.click("+"); // an empty slot opens the wheel editor
            game.find("Click a slot to assign, right-click to clear");
            // This position is reused on page 4, where slot 0 sits at the same spot.
            int[] slot0 = game.find("+"); // page 1 slot 0 of the editor; a is selected
            game.run(at(slot0, 0));
            // A left click assigns the selected sound a to page 1 slot 0 (key '0.0'); the
            // right-click below clears it.
            assertEquals(wheel("{'0.0':'a.wav'}"), wheel(game));
            game.run(at(slot0, 1));
            assertEquals(wheel("{}"), wheel(game));
            game.click("b");
            game.run(at(slot0, 0));
            game.click("a");
            // ◀ wraps from the first page to the last one, page 4 of 4.
            game.click("◀"); // page 1 back to page 4
            game.find("Page 4/4");
            game.run(at(slot0, 0));
            // '3.0' is page 4 slot 0, assigned a; b kept page 1 slot 0.
            assertEquals(wheel("{'0.0':'b.wav','3.0':'a.wav'}"), wheel(game));

            // The wheel reopens on page 4, the editor's last page, so a shows before ▶ moves on to
            // page 1.
            game.run("tap ESCAPE", "tap U"); // the wheel opens on the editor's page
            game.find("a");
            game.click("▶"); // page 4 on to page 1
            game.find("b");
            // Records the local output's length before playing, so the loudness check covers only
            // b.
            int mark = Game.length(game.local());
            game.click("b");
            // The wait also needs field_1755 to be null, the same check used after the stop click
            // below.
            Game.waitFor(() -> Mixer.isPlaying("b.wav") && class_310.method_1551().field_1755 == null, 5000);
            Game.waitFor(() -> {
                try {
                    // While the file can't be read, the check counts as not loud yet and polling
                    // goes on.
                    return Game.loud(game.local(), mark, 4000) > 4800;
                } catch (Exception e) {
                    return false;
                }
            }, 5000);
            game.run("tap U");
            game.find("b");
            assertTrue(Mixer.isPlaying("b.wav"));
            // b is still playing (1.5 s tone), so this click stops it instead of starting it
            // again.
            game.click("b"); // playing: stops it and closes
            assertTrue(Mixer.active().isEmpty() && class_310.method_1551().field_1755 == null);
            game.run("tap U");
            // Button 1 is a right-click, which clears b's slot and leaves a on page 4.
            game.click("b", 1);
            assertEquals(wheel("{'3.0':'a.wav'}"), wheel(game));
            // The cleared slot shows as "+" again.
            assertTrue(game.print().contains("+"));
        }
    }

    /**
     * Builds the command "click x y button" from a position found by game.find.
     */
    private static String at(int[] p, int button) {
        return "click " + p[0] + " " + p[1] + " " + button;
    }

    /**
     * Gson's parseString reads leniently, so single-quoted test JSON equals the file's
     * JsonElement.
     */
    private static JsonElement wheel(String json) {
        return JsonParser.parseString(json);
    }

    private static JsonElement wheel(Game game) throws Exception {
        return JsonParser.parseString(game.config()).getAsJsonObject().get("wheel");
    }
}
