/*
 * Starts the game with two 2.5 s tones, plays both from the panel, and checks the HUD that is
 * drawn once the panel closes. Its text must name the first sound with "+1" for the second, show
 * the elapsed and total time, and sit entirely in the bottom-right region. Its meter bars must be
 * drawn in the accent colour at a fixed spot. F1 must hide and restore it, and it must draw
 * nothing once the mixer is idle.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.playback.Mixer;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18: the HUD at the bottom right shows what plays, with its time and a 5-bar meter. */
class HudTest {
    @TempDir
    Path dir;

    @Test
    void hudShowsFirstSoundCountTimeAndMeterOnlyWhilePlayingAndNotHidden() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 2.5, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 2.5, 660, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("join");
            assertEquals("", game.print()); // idle: nothing
            game.run("tap Y");
            for (String name : new String[]{"a", "b"}) {
                // Each sound is started and awaited before the next one, so a is playing first and
                // b is the one counted as "+1".
                game.run("click 14 " + game.find(name)[1]);
                Game.waitFor(() -> Mixer.isPlaying(name + ".wav"), 5000);
            }
            game.run("tap ESCAPE");
            Game.waitFor(() -> !game.launcher.texts().isEmpty() && game.launcher.texts().get(0).text().equals("a  +1"), 5000);
            // Elapsed time may read 0:00 to 0:02, and the total of a 2.5 s tone is shown as 0:02.
            assertTrue(game.print().matches("a  \\+1\n0:0[0-2] / 0:02"));
            assertTrue(game.launcher.texts().stream().allMatch(t -> t.x() > 698 && t.y() > 440));
            // five 3 px bars 4 px apart, bottoms at y 467, from x 820 (the meter's 2 px floor at least)
            Path shot = dir.resolve("hud.png");
            game.run("shot " + shot);
            BufferedImage img = ImageIO.read(shot.toFile());
            StringBuilder bars = new StringBuilder();
            // Scans 28 pixels from x 818 along y 467, masking off alpha. For example, bars at
            // 820–822, 824–826, 828–830, 832–834 and 836–838 give two dots, five "|||" groups
            // split by one dot, then seven dots up to x 845.
            for (int x = 818; x < 846; x++) bars.append((img.getRGB(x, 467) & 0xFFFFFF) == (ModConfig.get().accent & 0xFFFFFF) ? '|' : '.');
            assertEquals("..|||.|||.|||.|||.|||.......", bars.toString());

            game.run("tap F1"); // hides the HUD
            Game.waitFor(() -> game.launcher.texts().isEmpty(), 5000);
            game.run("tap F1");
            Game.waitFor(() -> !game.launcher.texts().isEmpty(), 5000);
            // The 10 s bound leaves room for the rest of both 2.5 s tones.
            Game.waitFor(() -> Mixer.active().isEmpty(), 10000);
            assertEquals("", game.print()); // idle again
        }
    }
}
