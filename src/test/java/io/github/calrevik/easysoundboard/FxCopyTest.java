package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: Save copy bakes the effects into a new wav in sounds/, which the library then plays. */
class FxCopyTest {
    @TempDir
    Path dir;

    @Test
    void saveCopyWritesNumberedWavsThatPlayWithTheEffects() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/horn.wav"), 1.0, 440, 0.5);
        try (Game game = Game.start(dir)) {
            Path sounds = game.base().resolve("sounds");
            game.run("tap Y", "wait 200");
            game.click("FX");
            // Nightcore's x1.3 makes the 1 s sound about 770 ms long
            game.click("Nightcore");
            game.click("Save copy");
            Game.waitFor(() -> SoundLibrary.byId("horn (fx).wav") != null, 10000);
            assertTrue(game.print().contains("Saved: horn (fx).wav"), game.print());
            game.click("Save copy");
            Game.waitFor(() -> SoundLibrary.byId("horn (fx 2).wav") != null, 10000);
            assertEquals(36923, Game.length(sounds.resolve("horn (fx).wav")), 2);

            // the copy is listed with its length; its row's play marker plays it shortened, FX not applied twice
            Game.waitFor(() -> SoundLibrary.byId("horn (fx).wav").durationMs > 0, 10000);
            assertTrue(game.print().contains("0:00.7"), game.print());
            int from = Game.length(game.local());
            int[] row = game.find("horn (fx)");
            game.run("click " + (row[0] - 15) + " " + row[1]);
            Game.waitFor(() -> Mixer.isPlaying("horn (fx).wav"), 5000);
            Game.waitFor(() -> !Mixer.isPlaying("horn (fx).wav"), 5000);
            game.run("wait 200");
            int heard = Game.loud(game.local(), from, 1000);
            assertTrue(heard > 30000 && heard < 40000, "heard " + heard);
            assertTrue(Files.exists(sounds.resolve("horn.wav")));
        }
    }
}
