/*
 * Checks that settings and favourites survive a restart, and that broken saved files leave the
 * defaults in place. A sound is set up and an in-process game opens the panel, stars the sound's
 * row and turns the HUD off. restart() then runs the game again as a separate JVM driven by SCRIPT
 * and returns what it printed. Later both JSON files are overwritten with truncated content and
 * the game is restarted again.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20: config.json and sounds.json survive a restart; broken files leave the defaults. */
class RestartTest {
    @TempDir
    Path dir;

    /** Opens the panel on the theme tab, where the settings show, and prints it. */
    private static final String SCRIPT = "wait 500\ntap Y\nwait 200\nclick 640 30\nwait 200\nprint\nquit\n";

    @Test
    void settingsAndFavouritesComeBackAfterARestart() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.2, 440, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("tap Y");
            game.click("\u2606");          // the row's favourite star
            game.click("Theme");
            game.click("HUD: ON");
            game.run("tap ESCAPE", "wait 100");
        }
        String after = restart();
        assertTrue(after.contains("HUD: OFF"), after);
        // The filled star must be a whole printed line, so lines are compared with equals rather
        // than using contains.
        assertTrue(after.lines().anyMatch("\u2605"::equals), after);

        // Both files are cut off in the middle of a token, so neither parses. The checks below
        // expect an error for each file, plus the defaults: HUD on and the hollow star.
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"hudEnabled\": fals");
        Files.writeString(Game.base(dir).resolve("sounds.json"), "[1, 2");
        String broken = restart();
        assertTrue(broken.contains("Could not read config.json"), broken);
        assertTrue(broken.contains("Could not read sounds.json"), broken);
        assertTrue(broken.contains("HUD: ON") && broken.lines().anyMatch("\u2606"::equals), broken);
    }

    /** Starts the game anew, as a separate process, and returns its output. */
    private String restart() throws Exception {
        Path script = dir.resolve("script.txt");
        Files.writeString(script, SCRIPT);
        // The child uses this JVM's own java binary and class path, in headless mode. Its error
        // output is merged into the one stream read below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "net.minecraft.launch.Launcher", dir.toString(), script.toString())
                .redirectErrorStream(true).start();
        String out = Game.read(p.getInputStream());
        // A nonzero exit fails the test, with the whole output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
