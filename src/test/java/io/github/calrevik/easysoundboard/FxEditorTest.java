package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;
import io.github.calrevik.easysoundboard.sound.SoundMeta;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: the FX editor trims, sets every effect, re-renders a playing sound, previews, resets and saves. */
class FxEditorTest {
    // The FX mode's waveform and slider columns on the 854 x 480 screen.
    static final int WAVE_X = 450, WAVE_W = 390, WAVE_Y = 98, HALF = 193;

    @TempDir
    Path dir;
    Game game;

    @Test
    void editorTrimsSetsEffectsRerendersPreviewsResetsAndSaves() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/beep.wav"), 1.0, 440, 0.5);
        try (Game g = Game.start(dir, "--svc")) {
            game = g;
            SoundMeta m = SoundLibrary.byId("beep.wav").meta;
            game.run("tap Y", "wait 200");
            game.click("FX");
            Game.waitFor(() -> SoundLibrary.byId("beep.wav").durationMs > 0, 10000);
            game.run("wait 300");

            // trim buttons: start +0.1 twice, end -0.1; Full clears both
            clickNth("+0.1", 0);
            clickNth("+0.1", 0);
            clickNth("-0.1", 1);
            assertTrue(game.print().contains("0:01.0  [0:00.2 \u2013 0:00.9]"), game.print());
            game.click("Full");
            assertEquals(0, m.trimStart);
            assertEquals(-1, m.trimEnd);
            // handles: the start dragged to the middle, the end to three quarters
            game.run("drag " + (WAVE_X + 1) + " " + WAVE_Y + " " + (WAVE_X + WAVE_W / 2) + " " + WAVE_Y,
                    "drag " + (WAVE_X + WAVE_W - 1) + " " + WAVE_Y + " " + (WAVE_X + WAVE_W * 3 / 4) + " " + WAVE_Y);
            assertEquals(500, m.trimStart, 10);
            assertEquals(750, m.trimEnd, 10);
            game.click("Full");

            // a looping sound turned to volume 0 goes silent while it keeps playing
            game.click("\u27f3");
            clickNth("\u25b6", 1);
            Game.waitFor(() -> loudSince(game.local(), 4800) > 1000, 5000);
            slide("Volume:", 0);
            Game.waitFor(() -> loudSince(game.local(), 9600) == 0, 5000);
            assertTrue(Mixer.isPlaying("beep.wav"));
            game.click("\u27f3");
            clickNth("\u25a0", 0);

            // preview at double speed: half the length, heard locally, not sent to voice
            game.click("Reset FX");
            assertFalse(m.hasFx());
            game.run("svc connect", "wait 300");
            slide("Speed:", (2 - 0.25) / 3.75);
            int local = Game.length(game.local()), voice = Game.length(game.voice());
            game.click("Preview");
            Game.waitFor(() -> !Mixer.active().isEmpty(), 5000);
            Game.waitFor(() -> Mixer.active().isEmpty(), 5000);
            game.run("wait 100");
            int heard = Game.loud(game.local(), local, 1000);
            assertTrue(heard > 18000 && heard < 30000, "preview samples " + heard);
            assertEquals(0, Game.loud(game.voice(), voice, 1000));

            // every slider to its top, both toggles: the values, then the badges in the list
            for (String s : new String[]{"Pitch:", "Bass:", "Treble:", "Reverb:", "Echo:", "Volume:", "Boost:",
                    "Distortion:", "Ring mod:", "Filter:", "Vibrato:", "Fade:"}) {
                slide(s, 1);
            }
            game.click("Normalize");
            game.click("\u23ea");
            float[] got = {m.pitchSemi, m.bassDb, m.trebleDb, m.reverb, m.echo, m.gain, m.boostDb, m.distortion,
                    m.ringMod, m.filter, m.vibrato, m.fadeMs};
            assertArrayEquals(new float[]{12, 12, 12, 1, 1, 3, 24, 1, 1, 1, 1, 2000}, got, 0.001f);
            assertTrue(m.normalize && m.reverse);
            assertTrue(game.print().contains("\u00d72 \u266a+12 \u23ea Bass+12"), game.print());

            // Reset FX clears every effect and the badges; trim and FX edits reach sounds.json on close
            game.click("Reset FX");
            assertFalse(m.hasFx());
            assertFalse(game.print().contains("\u00d72"));
            slide("Echo:", 0.5);
            clickNth("+0.1", 0);
            game.run("tap ESCAPE", "wait 200");
            String json = Files.readString(game.base().resolve("sounds.json"));
            assertTrue(json.contains("\"echo\": 0.5") && json.contains("\"trimStart\": 100"), json);
        }
    }

    /** Sets the slider whose label starts with {@code label} to the fraction {@code f} of its track. */
    private void slide(String label, double f) throws Exception {
        for (class_332.DrawnText t : game.launcher.texts()) {
            if (!t.text().startsWith(label)) continue;
            int x0 = t.x() < WAVE_X + HALF ? WAVE_X : WAVE_X + HALF + 4;
            int w = t.x() < WAVE_X + HALF ? HALF : WAVE_W - HALF - 4;
            game.run("click " + Math.round(x0 + 4 + f * (w - 8)) + " " + (t.y() + 4), "wait 60");
            return;
        }
        throw new AssertionError("no slider " + label + "\n" + game.print());
    }

    private void clickNth(String text, int n) throws Exception {
        game.run("wait 120");
        for (class_332.DrawnText t : game.launcher.texts()) {
            if (t.text().equals(text) && n-- == 0) {
                game.run("click " + (t.x() + 3) + " " + (t.y() + 4), "wait 60");
                return;
            }
        }
        throw new AssertionError("not drawn: " + text);
    }

    /** Loud samples in the last {@code n} samples of {@code wav}. */
    private static int loudSince(Path wav, int n) {
        try {
            return Game.loud(wav, Game.length(wav) - n, 1000);
        } catch (java.io.IOException e) {
            return -1;
        }
    }
}
