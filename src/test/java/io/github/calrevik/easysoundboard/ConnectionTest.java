/*
 * Starts a game with two long tones playing, then checks which sounds a fresh join and a server
 * transfer pause. Silence is checked by counting loud samples in the host's local output WAV.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10: a fresh join pauses every playing sound; the join of a transfer keeps them playing. */
class ConnectionTest {
    @TempDir
    Path dir;

    @Test
    void freshJoinPausesAndTransferKeepsPlaying() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/long.wav"), 2.5, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/other.wav"), 2.5, 660, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("tap Y");
            // Rows are clicked only after every sound has a measured duration.
            Game.waitFor(() -> SoundLibrary.all().stream().allMatch(e -> e.durationMs > 0), 10000);
            // Clicking each row at x 15 starts both sounds, then Escape closes the panel.
            game.run("click 15 " + game.find("long")[1], "click 15 " + game.find("other")[1], "tap ESCAPE");
            Game.waitFor(() -> Mixer.progressOf("long.wav") > 0.02f && Mixer.progressOf("other.wav") > 0.02f, 5000);

            game.run("join");
            assertTrue(Mixer.isPaused("long.wav") && Mixer.isPaused("other.wav"));
            // Counting starts 9600 samples past the current end (0.2 s at the host's 48 kHz), so
            // audio already buffered before the pause is not counted.
            int silentFrom = Game.length(game.local()) + 9600;
            game.run("wait 400");
            assertEquals(0, Game.loud(game.local(), silentFrom, 2000));

            // Only long.wav is resumed, so the transfer can be seen to keep each sound's state as
            // it was.
            Mixer.togglePause("long.wav");
            game.run("transfer");
            assertTrue(!Mixer.isPaused("long.wav") && Mixer.isPaused("other.wav"));
            float p = Mixer.progressOf("long.wav");
            // Progress must keep growing after the transfer, which proves long.wav really plays.
            Game.waitFor(() -> Mixer.progressOf("long.wav") > p + 0.05f, 3000);

            // the transfer is used up: the next join is a fresh one again
            game.run("disconnect", "join");
            assertTrue(Mixer.isPaused("long.wav"));
        }
    }
}
