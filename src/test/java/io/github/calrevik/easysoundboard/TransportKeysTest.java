package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: transport keys bound in the panel's "Player keys" column act on the selected sound in game. */
class TransportKeysTest {
    @TempDir
    Path dir;

    @Test
    void playerKeysBindClearShowTakenKeysInRedAndActInGame() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 1.5, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 1.5, 660, 0.5);
        try (Game game = Game.start(dir)) {
            SoundLibrary.setHotkey(SoundLibrary.byId("a.wav"), 75); // K plays sound a
            game.run("tap Y");
            bind(game, "▶ —", "P");
            bind(game, "⏭ —", "N");
            bind(game, "■ —", "W"); // W is Minecraft's forward key
            bind(game, "⏸ —", "K"); // K is sound a's hotkey
            game.find("⏸ K");
            game.run("wait 150");
            assertTrue(red(game, "■ W") && red(game, "⏸ K") && !red(game, "▶ P") && !red(game, "⏭ N"));
            bind(game, "■ W", "BACKSPACE");
            bind(game, "■ —", "X");
            bind(game, "⏸ K", "DELETE");
            bind(game, "⏸ —", "Z");
            bind(game, "▶ P", "ESCAPE"); // keeps P, panel stays open
            assertNotNull(class_310.method_1551().field_1755);
            game.find("▶ P");
            game.find("⏸ Z");
            assertFalse(red(game, "■ X"));
            String config = game.config().replaceAll("\\s", "");
            for (String kv : new String[]{"keyPrev\":-1", "keyPlay\":80", "keyPause\":90", "keyStop\":88", "keyNext\":78"}) {
                assertTrue(config.contains(kv), kv + " in " + config);
            }

            game.run("tap ESCAPE"); // a is selected
            hold(game, "P", () -> Mixer.isPlaying("a.wav"));
            hold(game, "N", () -> Mixer.isPlaying("b.wav") && !Mixer.isPlaying("a.wav"));
            hold(game, "Z", () -> Mixer.isPaused("b.wav")); // next moved the selection to b
            hold(game, "X", () -> Mixer.active().isEmpty());
        }
    }

    /** Holds {@code key} until {@code done}: keys are read as held each tick, and a tick may lag a short tap. */
    static void hold(Game game, String key, java.util.function.BooleanSupplier done) throws Exception {
        game.run("press " + key);
        Game.waitFor(done, 5000);
        game.run("release " + key);
    }

    private static void bind(Game game, String button, String key) throws Exception {
        game.click(button);
        game.run("tap " + key);
    }

    /** Whether the label {@code text} is drawn in a red (0xFF5555-like) colour. */
    private boolean red(Game game, String text) throws Exception {
        Path shot = dir.resolve("shot.png");
        game.run("shot " + shot);
        BufferedImage img = ImageIO.read(shot.toFile());
        class_332.DrawnText t = game.launcher.texts().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        for (int x = t.x(); x < t.x() + 20; x++) {
            for (int y = t.y(); y < t.y() + 9; y++) {
                int rgb = img.getRGB(x, y);
                if ((rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 120 && (rgb & 255) < 120) return true;
            }
        }
        return false;
    }
}
