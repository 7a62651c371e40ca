package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.plo.voice.standin.PlasmoHost;

/** J9: the Plasmo Voice addon mixes the sound into captured frames and opens the activation for them. */
class PlasmoTest {
    @TempDir
    Path dir;

    @Test
    void quietSoundIsSentWithoutPttAndTheDenoiserIsRestored() throws Exception {
        // quieter than the noise gate, so it only arrives when the denoiser is bypassed
        Game.tone(Game.base(dir).resolve("sounds/quiet.wav"), 0.8, 1000, 0.03);
        try (Game game = Game.start(dir, "--plasmo")) {
            Object denoiser = PlasmoHost.denoiser();
            assertNotNull(denoiser);
            game.run("plasmo ptt", "tap Y");
            assertTrue(game.print().contains("Voice: Plasmo Voice"));
            assertEquals(0, Game.length(game.voice()), "nothing is sent while PTT is up and nothing plays");
            int[] row = game.find("quiet");
            game.run("click 17 " + row[1], "wait 1300");
            assertTrue(Game.length(game.voice()) > 24000, "frames were sent");
            assertTrue(Game.loud(game.voice(), 0, 500) > 12000, "the quiet sound passed the denoiser");
            assertFalse(PlasmoHost.pttPressed());
            assertEquals(denoiser, PlasmoHost.denoiser());

            // voice activation is held open for the sound's frames the same way
            game.run("plasmo voice");
            int from = Game.length(game.voice());
            game.run("click 17 " + row[1], "wait 1300");
            assertTrue(Game.loud(game.voice(), from, 500) > 12000);
            assertEquals(denoiser, PlasmoHost.denoiser());
        }
    }
}
