/*
 * Walks through the panel's Theme mode and checks its results in two ways: by re-reading
 * config.json through cfg, and by sampling screenshot pixels through pixel. config.json starts
 * with 11 identical flat saved themes, one short of the cap of 12. The test clicks the presets,
 * the gradient switch, wave colours, the colour wheel, brightness, opacity and solid widgets. Then
 * it saves a 12th theme, tries a 13th, applies and deletes a saved theme, and ends with Random.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14: the panel's Theme mode and saved themes. */
class ThemeTest {
    @TempDir
    Path dir;

    @Test
    void themeModeRecoloursThePanelAndSavesThemes() throws Exception {
        // 11 saved themes: one more may be saved, then the cap of 12 is reached
        StringBuilder themes = new StringBuilder();
        // Builds a comma-separated JSON array; index 0 gets no leading comma. All entries share
        // the same colours, so applying t0 later gives a known accent and background.
        for (int i = 0; i < 11; i++) {
            themes.append(i == 0 ? "" : ",").append("{\"name\":\"t").append(i).append("\",\"gradient\":false,")
                    .append("\"bgTop\":").append(0xFF884400).append(",\"bgBottom\":").append(0xFF884400)
                    .append(",\"accent\":").append(0xFF00FF00).append(",\"opacity\":1.0}");
        }
        // Files.writeString does not create parent folders, so the folder is made first.
        Files.createDirectories(Game.base(dir));
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"themes\":[" + themes + "]}");
        try (Game game = Game.start(dir)) {
            game.run("tap Y", "wait 200");
            game.click("Theme");
            game.click("Light");
            assertEquals("light", cfg(game).get("preset").getAsString());
            // luma is the plain mean of the channels, so above 150 means a light panel at that
            // point.
            assertTrue(luma(pixel(game, 200, 300)) > 150, "light panel");
            game.click("Neon");
            assertEquals(0xFF00FFAA, cfg(game).get("accent").getAsInt());
            assertEquals(0x00FFAA, pixel(game, 608, 30), "selected mode button outlined in the accent");
            game.click("Dark");
            // Dark has a gradient, so the top and bottom rows differ. The "Gradient: ON" label is
            // the current state, and clicking it turns the gradient off.
            assertNotEquals(pixel(game, 200, 60), pixel(game, 200, 440), "gradient");
            game.click("Gradient: ON");
            assertEquals(false, cfg(game).get("gradient").getAsBoolean());
            assertEquals(pixel(game, 200, 60), pixel(game, 200, 440), "flat background");

            // wave: seeded with 4 colours, + adds up to 6, right-click removes
            game.click("Wave: OFF");
            assertEquals(4, cfg(game).getAsJsonArray("waveColors").size());
            // Three clicks on + take the seeded 4 colours to the limit of 6.
            game.run("click 585 205", "click 585 205", "click 585 205");
            assertEquals(6, cfg(game).getAsJsonArray("waveColors").size());
            // The trailing 1 is the mouse button, a right-click on a swatch. The result is checked
            // by the new size of 5 and the colour now first.
            game.run("click 459 205 1");
            JsonArray wave = cfg(game).getAsJsonArray("waveColors");
            assertEquals(5, wave.size());
            assertEquals(0xFFBB66FF, wave.get(0).getAsInt());

            // the wheel (72 px at 610,118 while the palette shows): a click past the rim takes
            // the rim colour at the accent's brightness (0xF7), a drag follows the cursor
            game.click("Accent");
            // The wheel's centre is 610+36, 118+36 = 646,154. x 686 is 40 px right of it, past the
            // 36 px rim, so the hue is 0 at brightness 0xF7, giving 0xFFF70000.
            game.run("click 686 154");
            assertEquals(0xFFF70000, cfg(game).get("accent").getAsInt());
            // The drag ends at x 604, 42 px left of the centre and past the rim on the opposite
            // side. That is hue 1/2, cyan at 0xF7.
            game.run("drag 686 154 604 154");
            assertEquals(0xFF00F7F7, cfg(game).get("accent").getAsInt());
            game.run("click 452 229");   // brightness to its 5 % minimum, hue kept
            // Read from memory because config.json is not written by this click. 0x0D = 13 ≈ 5 %
            // of 255, and the zero red channel keeps the cyan hue.
            assertEquals(0xFF000D0D, ModConfig.get().accent);   // saved with the next save
            game.run("click 838 251");   // opacity 100 %
            assertEquals(1.0, cfg(game).get("opacity").getAsDouble(), 1e-9);
            game.click("Solid widgets: OFF");
            assertTrue(cfg(game).get("solidWidgets").getAsBoolean());

            // save (12th), then a 13th is refused by the button and by Enter
            game.click("Theme name…");
            game.run("type Mine");
            game.click("Save theme");
            assertTrue(game.print().contains("Theme saved: Mine"));
            game.click("Theme name…");
            // Enter with a 13th name in the field must not save, and neither must the button; the
            // count stays 12 with Mine last.
            game.run("type Extra", "tap ENTER");
            game.click("Save theme");
            assertEquals(12, names(game).size());
            assertEquals("Mine", names(game).get(11));
            // A saved theme records the current accent (the 5 % brightness value) and the 5 wave
            // colours.
            JsonObject mine = cfg(game).getAsJsonArray("themes").get(11).getAsJsonObject();
            assertEquals(0xFF000D0D, mine.get("accent").getAsInt());
            assertEquals(5, mine.getAsJsonArray("waveColors").size());

            // a click on a saved theme applies it, a right-click deletes it
            game.run("click 500 335");
            assertEquals(0xFF00FF00, cfg(game).get("accent").getAsInt());
            assertEquals(0x884400, pixel(game, 200, 300), "opaque flat background of t0");
            assertEquals(0x00FF00, pixel(game, 608, 30));
            // A right-click there deletes t0, so t1 moves to the front.
            game.run("click 500 335 1");
            assertEquals(11, names(game).size());
            assertEquals("t1", names(game).get(0));
            game.click("Random");
            // Random marks the preset as custom and changes bgTop away from t0's value.
            assertEquals("custom", cfg(game).get("preset").getAsString());
            assertNotEquals(0xFF884400, cfg(game).get("bgTop").getAsInt());
        }
    }

    /**
     * Parses config.json anew on every call, so each check sees the latest save.
     */
    private static JsonObject cfg(Game game) throws Exception {
        return JsonParser.parseString(game.config()).getAsJsonObject();
    }

    private static List<String> names(Game game) throws Exception {
        List<String> out = new ArrayList<>();
        for (var t : cfg(game).getAsJsonArray("themes")) out.add(t.getAsJsonObject().get("name").getAsString());
        return out;
    }

    /** RGB of a pixel of a fresh frame. */
    static int pixel(Game game, int x, int y) throws Exception {
        // Each call overwrites frame.png after a 150 ms wait so the shot shows the latest click.
        Path png = game.dir.resolve("frame.png");
        game.run("wait 150", "shot " + png);
        // The mask drops alpha, so results compare as plain RGB such as 0x00FF00.
        return ImageIO.read(png.toFile()).getRGB(x, y) & 0xFFFFFF;
    }

    private static int luma(int rgb) {
        // Unweighted mean of R, G and B in 0..255; for example 0xFFFFFF gives 255 and 0x884400
        // gives 68.
        return ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
    }
}
