package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.calrevik.easysoundboard.playback.Mixer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5: a per-sound hotkey bound in the panel plays its sound in game, once per press. */
class HotkeyTest {
    @TempDir
    Path dir;

    /** Samples at or above 4000 that one play of a 0.3 s tone at half scale leaves in local.wav. */
    private static final int ONE_PLAY = (int) (0.3 * 48000 * 0.84);

    @Test
    void hotkeyBoundInPanelMovesBetweenSoundsAndPlaysOncePerPress() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.3, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 0.3, 660, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("tap Y");
            game.click("Hotkey: None"); // a is selected on opening
            game.run("tap K");
            game.find("Hotkey: K");
            game.click("b");
            game.click("Hotkey: None");
            game.run("tap K"); // K moves from a to b
            game.click("Hotkey: K");
            game.run("tap ESCAPE"); // keeps K, and the panel stays open
            assertNotNull(class_310.method_1551().field_1755);
            game.click("Hotkey: K");
            game.click("Hotkey: K", 1); // a right click is no bind: listening ends, K stays
            assertTrue(game.print().contains("Hotkey: K"));
            assertEquals("{\"b.wav\":75}", hotkeys());

            game.run("tap ESCAPE", "wait 200");
            int mark = Game.length(game.local());
            game.run("press K", "wait 900", "release K");
            int held = heard(game, mark, 0);
            assertTrue(held > ONE_PLAY * 0.6 && held < ONE_PLAY * 1.4, "one play while held: " + held);
            TransportKeysTest.hold(game, "K", () -> !Mixer.active().isEmpty());
            int again = heard(game, mark, held) - held;
            assertTrue(again > ONE_PLAY * 0.6 && again < ONE_PLAY * 1.4, "one play per press: " + again);

            // a middle click (button index 2) binds as mouse code 1002; Reset clears
            game.run("tap Y");
            game.click("Hotkey: K");
            game.run("click 600 300 2");
            game.find("Hotkey: Button 3");
            assertEquals("{\"b.wav\":1002}", hotkeys());
            game.click("Reset");
            game.find("Hotkey: None");
            assertFalse(Files.readString(game.base().resolve("sounds.json")).contains("hotkey"));
        }
    }

    /** Loud samples from {@code mark} once a play after {@code before} of them has been heard to its end. */
    private static int heard(Game game, int mark, int before) throws Exception {
        Game.waitFor(() -> {
            try {
                return Mixer.active().isEmpty() && Game.loud(game.local(), mark, 4000) > before + ONE_PLAY / 2;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 5000);
        return Game.loud(game.local(), mark, 4000);
    }

    private String hotkeys() throws Exception {
        JsonObject out = new JsonObject();
        JsonParser.parseString(Files.readString(Game.base(dir).resolve("sounds.json"))).getAsJsonObject().entrySet()
                .forEach(e -> out.add(e.getKey(), e.getValue().getAsJsonObject().get("hotkey")));
        return out.toString();
    }
}
