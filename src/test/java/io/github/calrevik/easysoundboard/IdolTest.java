/*
 * Fills the idol folder with a GIF, a PNG and a JPEG, a 3.5 s tone, and nine saved scenes, then
 * drives the Idol tab by clicks. After each step it checks both the pixels in the preview and the
 * values saved to config. The live layer list sits under "idolScene" and the saved scenes under
 * "idolScenes". Layers are edited, copied and removed, a tenth scene is saved, renamed, applied
 * and another deleted. Finally, repeated screenshots while the sound plays check that the HUD
 * shows the GIF's red and blue frames in time with the clock.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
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

/** J19: the idol tab edits layers and scenes; the preview and the HUD draw them, GIFs at their own delays. */
class IdolTest {
    @TempDir
    Path dir;

    @Test
    void idolLayersAndScenesAreEditedPreviewedAndDrawnWithTheHud() throws Exception {
        Path base = Game.base(dir);
        Game.copy("anim.gif", base.resolve("idols/anim.gif"));   // 24x24: red 500 ms, then blue 500 ms
        Game.copy("still.png", base.resolve("idols/still.png")); // 32x16 green
        // A third file, so the layer's file control has three entries to step through.
        BufferedImage jpg = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(jpg, "jpg", base.resolve("idols/pic.jpg").toFile());
        // A tone longer than the 2.2 s sampling loop keeps a sound playing for the whole HUD
        // check.
        Game.tone(base.resolve("sounds/tone.wav"), 3.5, 440, 0.05);
        // 9 saved scenes: one more may be saved
        StringBuilder scenes = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // Names run s0 to s8, each with a single anim.gif layer, so applying one later gives a
            // known layer list.
            scenes.append(i == 0 ? "" : ",").append("{\"name\":\"s").append(i).append("\",\"layers\":[{\"file\":\"anim.gif\"}]}");
        }
        Files.writeString(base.resolve("config.json"), "{\"idolScenes\":[" + scenes + "]}");
        try (Game game = Game.start(dir)) {
            game.run("join", "tap Y", "wait 200");
            game.click("Idol");
            game.click("+ Add layer");
            assertEquals("anim.gif", layer(game, 0).get("file").getAsString());
            game.run("click 828 128");   // the file row's ▶: through pic.jpg and still.png, wrapping
            assertTrue(game.print().contains("pic.jpg"));
            // Trace: anim.gif, then pic.jpg, then still.png, then a third ▶ wraps back to
            // anim.gif. The click at 462 then steps backwards, wrapping to still.png.
            game.run("click 828 128", "click 828 128", "click 462 128");
            assertEquals("still.png", layer(game, 0).get("file").getAsString());
            assertEquals(0x007F00, ThemeTest.pixel(game, 645, 290), "the preview shows the still");
            game.run("click 518 242");   // rotation ~90°: the turned image stays inside the preview box
            assertEquals(0x007F00, ThemeTest.pixel(game, 645, 300));
            assertTrue(ThemeTest.pixel(game, 630, 250) != 0x007F00, "drawn over the controls");
            game.run("click 451 242");   // rotation back to 0°

            // At 50 % the still is half its size, so the Left anchor leaves x 690 uncovered, and
            // Right with a 40 offset reaches x 750.
            game.run("click 478 220");   // scale 50 %
            game.click("Left");
            assertEquals(0x007F00, ThemeTest.pixel(game, 600, 290));
            assertTrue(ThemeTest.pixel(game, 690, 290) != 0x007F00);
            game.click("Right");
            game.run("click 683 176");   // offset X +40
            assertEquals(0x007F00, ThemeTest.pixel(game, 750, 290));
            game.run("click 585 242");   // rotation 180°
            game.click("Flip");
            game.click("On top");
            JsonObject l = layer(game, 0);
            assertEquals(0.5, l.get("scale").getAsDouble(), 1e-9);
            // The Right anchor is saved as 2.
            assertEquals(2, l.get("anchor").getAsInt());
            assertEquals(40, l.get("offsetX").getAsInt());
            assertEquals(180, l.get("rotation").getAsDouble(), 1e-9);
            assertTrue(l.get("mirror").getAsBoolean() && l.get("front").getAsBoolean());

            // a second layer copies the selected one, shifted; select, remove
            game.click("+ Add layer");
            // The copy's offsetX is the first layer's 40 plus 8.
            assertEquals(48, layer(game, 1).get("offsetX").getAsInt());
            assertTrue(game.print().contains("Layer 2 / 2"));
            // Steps the selection back to the first layer. Removing it leaves the copy, which
            // becomes index 0 and keeps its offset of 48.
            game.run("click 462 80");
            assertTrue(game.print().contains("Layer 1 / 2"));
            game.click("✖ Remove layer");
            assertEquals(1, cfg(game).getAsJsonArray("idolScene").size());
            assertEquals(48, layer(game, 0).get("offsetX").getAsInt());

            // scenes: save the 10th, Enter cannot add an 11th, rename, apply, delete
            game.click("Scene name…");
            game.run("type Stage");
            game.click("Save");
            game.click("Stage");
            // With ten scenes saved, typing and pressing Enter must not save another one.
            game.run("type X", "tap ENTER");
            game.run("click 500 438");   // the name box
            // Six backspaces erase the six characters of "StageX" before "Show" is typed, so
            // Rename turns the tenth scene into Show.
            game.run("tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "tap BACKSPACE", "type Show");
            game.click("Rename");
            assertEquals(List.of("s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "Show"), scenes(game));
            // Applying s0 replaces the live layers with its one anim.gif layer.
            game.run("click 500 372");   // s0: one anim.gif layer
            assertEquals("anim.gif", layer(game, 0).get("file").getAsString());
            assertEquals(1, cfg(game).getAsJsonArray("idolScene").size());
            // A right click at the second scene's position deletes s1, so s2 moves up to index 1
            // and nine scenes remain.
            game.run("click 600 372 1");
            assertEquals(9, scenes(game).size());
            assertEquals("s2", scenes(game).get(1));
            int preview = ThemeTest.pixel(game, 645, 290);
            // The GIF may be on either frame, so either colour passes.
            assertTrue(red(preview) || blue(preview), Integer.toHexString(preview));

            // the HUD, while a sound plays, draws the GIF (150 px over the panel) at 500 ms per colour
            game.run("click 15 61", "tap ESCAPE");
            Path png = dir.resolve("hud.png");
            int reds = 0, blues = 0;
            long end = System.currentTimeMillis() + 2200;
            while (System.currentTimeMillis() < end) {
                // The window starts 250 ms before the shot call, so a frame drawn shortly before
                // it still falls inside.
                long before = System.currentTimeMillis() - 250;
                game.run("shot " + png);
                long after = System.currentTimeMillis();
                int c = ImageIO.read(png.toFile()).getRGB(773, 365) & 0xFFFFFF;
                assertTrue(red(c) || blue(c), Integer.toHexString(c));
                // the frame was drawn within [before, after]; only a span inside one colour tells
                if (before / 500 == after / 500) {
                    // Only counted when before and after share one 500 ms slot. For example,
                    // before 1200 and after 1450 both give slot 2, and 1200 % 1000 = 200 < 500
                    // means red is expected.
                    boolean wantRed = before % 1000 < 500;
                    assertEquals(wantRed, red(c), "phase " + before % 1000);
                    if (wantRed) reds++;
                    else blues++;
                }
                // The 40 ms pause gives many samples across the 2.2 s, so each colour is likely to
                // get a span that counts.
                game.run("wait 40");
            }
            // Seeing both colours shows that the GIF advanced and was not stuck on one frame.
            assertTrue(reds > 0 && blues > 0, reds + " red, " + blues + " blue");
        }
    }

    private static boolean red(int c) {
        // The red channel must be above 150 and blue below 80, which leaves room for blending in
        // the drawn pixel.
        return (c >> 16 & 0xFF) > 150 && (c & 0xFF) < 80;
    }

    private static boolean blue(int c) {
        return (c & 0xFF) > 150 && (c >> 16 & 0xFF) < 80;
    }

    private static JsonObject cfg(Game game) throws Exception {
        // Parsed afresh on each call, so each read sees the config as saved at that moment.
        return JsonParser.parseString(game.config()).getAsJsonObject();
    }

    private static JsonObject layer(Game game, int i) throws Exception {
        return cfg(game).getAsJsonArray("idolScene").get(i).getAsJsonObject();
    }

    private static List<String> scenes(Game game) throws Exception {
        List<String> out = new ArrayList<>();
        JsonArray a = cfg(game).getAsJsonArray("idolScenes");
        for (var s : a) out.add(s.getAsJsonObject().get("name").getAsString());
        return out;
    }
}
