/*
 * Checks how the soundboard's audio reaches Simple Voice Chat. The game starts with --svc and a
 * voice volume of 0.5, joins, connects voice chat and plays a tone; the peak in the voice output
 * must be about a quarter of full scale. With mute mic on, a mic tone runs while a second sound
 * plays. The sound's part must have the same peak, so the mic is not added under it, and the mic
 * must come back afterwards. The length and peak helpers turn read errors into 0 so they can be
 * polled.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8: Simple Voice Chat finds the plugin and receives the soundboard's audio. */
class SvcTest {
    @TempDir
    Path dir;

    @Test
    void soundIsMergedAtVoiceVolumeAndMuteMicReplacesTheMic() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/loud.wav"), 0.6, 1000, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/mute.wav"), 0.8, 1000, 0.5);
        try (Game game = Game.start(dir, "--svc")) {
            ModConfig.get().voiceVolume = 0.5;
            game.run("join", "svc connect", "tap Y");
            assertTrue(game.print().contains("Voice: Simple Voice Chat"));
            int[] loud = game.find("loud");
            game.run("click 17 " + loud[1]);
            // The output grows while playback runs, so this polls until there are more than 48000
            // samples and a peak above 7000.
            Game.waitFor(() -> length(game) > 48000 && peak(game, 0) > 7000, 5000);
            // at voice volume 0.5 a half-scale tone arrives at a quarter of full scale
            int peak = peak(game, 0);
            // 0.5 tone amplitude × 0.5 voice volume = 0.25 × 32767 ≈ 8192, so the peak must fall
            // between 7800 and 8600.
            assertTrue(peak > 7800 && peak < 8600, "peak " + peak);

            // with mute mic on, the sound arrives once, at the voice volume, with no mic under it
            ModConfig.get().muteMicWhilePlaying = true;
            game.run("mic tone", "wait 300");
            // Samples before this index belong to the first sound; the checks below scan only from
            // here on.
            int from = length(game);
            game.run("click 17 " + game.find("mute")[1], "wait 1400");
            short[] s = Game.samples(game.voice());
            peak = peak(game, from);
            assertTrue(peak > 7800 && peak < 8600, "peak " + peak);
            assertTrue(Game.loud(game.voice(), from, 7000) > 2000, "the sound arrives");
            // Looks only at the last 4800 samples of the snapshot taken after the 1400 ms wait,
            // when the 0.8 s sound has ended.
            assertTrue(Game.loud(game.voice(), s.length - 4800, 5000) > 0, "the mic is back after the sound");
        }
    }

    private static int length(Game game) {
        try {
            return Game.length(game.voice());
        } catch (Exception e) {
            // A failed read counts as length 0, so waitFor keeps polling instead of throwing.
            return 0;
        }
    }

    private static int peak(Game game, int from) {
        try {
            int peak = 0;
            short[] s = Game.samples(game.voice());
            for (int i = from; i < s.length; i++) peak = Math.max(peak, Math.abs(s[i]));
            return peak;
        } catch (Exception e) {
            // Likewise, a failed read counts as peak 0 while polling.
            return 0;
        }
    }
}
