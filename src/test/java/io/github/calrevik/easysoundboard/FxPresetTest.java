package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.calrevik.easysoundboard.sound.SoundLibrary;
import io.github.calrevik.easysoundboard.sound.SoundMeta;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J13: FX presets are applied, saved under a name (at most ten) and deleted, in config.json. */
class FxPresetTest {
    @TempDir
    Path dir;
    Game game;

    @Test
    void presetsApplySaveReplaceCapAndDelete() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/beep.wav"), 0.3, 440, 0.5);
        try (Game g = Game.start(dir)) {
            game = g;
            SoundMeta m = SoundLibrary.byId("beep.wav").meta;
            game.run("tap Y", "wait 200");
            game.click("FX");
            // a built-in sets its effects and shows them as badges
            game.click("Nightcore");
            assertEquals(1.3f, m.speed, 1e-6);
            assertEquals(2f, m.trebleDb, 1e-6);
            assertTrue(game.print().contains("\u00d71.3 Treb+2"), game.print());

            // an empty name only prompts for one, in the header
            game.click("Save preset");
            String shown = game.print();
            assertTrue(!shown.contains("Presets: click one to apply") && shown.split("Preset name\u2026", -1).length == 3, shown);
            assertEquals(List.of(), presets());
            save("Mine", false);
            assertEquals(List.of("Mine=1.3/0.0"), presets());
            // the same name in another case replaces it; Cave also cleared Nightcore's speed
            game.click("Cave");
            save("mine", true);
            assertEquals(List.of("mine=1.0/0.75"), presets());

            // a custom preset applies from the scrolled grid
            game.click("Reset FX");
            int[] grid = game.find("Radio");
            game.run("scroll " + grid[0] + " " + grid[1] + " -1");
            game.click("mine");
            assertEquals(0.75f, m.reverb, 1e-6);

            // ten at most, by the button and by Enter
            for (int i = 1; i <= 9; i++) save("p" + i, true);
            save("p10", false);
            int[] box = game.find("Save preset");
            game.run("click " + (box[0] - 100) + " " + box[1], "tap ENTER", "wait 100");
            assertEquals(10, presets().size(), presets().toString());

            // the cross on a custom preset deletes it
            game.run("scroll " + grid[0] + " " + grid[1] + " -1");
            game.click("\u2716");
            assertTrue(presets().stream().noneMatch(p -> p.startsWith("mine=")), presets().toString());
        }
    }

    /** Types {@code name} into the preset name box and saves it by Enter or the button. */
    private void save(String name, boolean enter) throws Exception {
        int[] button = game.find("Save preset");
        game.run("click " + (button[0] - 100) + " " + button[1]);
        game.run("type " + name, enter ? "tap ENTER" : "wait 0");
        if (!enter) game.click("Save preset");
        game.run("wait 100");
    }

    /** config.json's presets as name=speed/reverb. */
    private List<String> presets() throws Exception {
        List<String> out = new ArrayList<>();
        if (!Files.exists(game.base().resolve("config.json"))) return out;
        for (JsonElement e : JsonParser.parseString(game.config()).getAsJsonObject().getAsJsonArray("fxPresets")) {
            JsonObject p = e.getAsJsonObject();
            out.add(p.get("name").getAsString() + "=" + p.get("speed").getAsFloat() + "/" + p.get("reverb").getAsFloat());
        }
        return out;
    }
}
