package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.calrevik.easysoundboard.playback.Mixer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15: the settings at the foot of the panel's Theme tab, saved to config.json and in effect. */
class SettingsTest {
    @TempDir
    Path dir;

    @Test
    void settingsAreSavedAndTakeEffect() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.5, 440, 0.5);
        Game.tone(Game.base(dir).resolve("sounds/b.wav"), 1.5, 660, 0.5);
        try (Game game = Game.start(dir)) {
            game.run("join", "tap Y");
            game.click("Theme");
            // the two sliders span x 450..840; x 550 is a quarter of 0..200 %
            game.run("click 550 " + game.find("Local volume: 100%")[1]);
            game.run("click 550 " + game.find("Voice chat volume: 100%")[1]);
            game.click("Mute mic: OFF");
            game.find("Mute mic: ON");
            game.find("Local volume: 50%");
            game.find("Voice chat volume: 50%");

            // local volume 50 %: a half-scale tone peaks near a quarter of full scale in local.wav
            int mark = Game.length(game.local());
            play(game, "a");
            Game.waitFor(() -> Mixer.active().isEmpty(), 5000);
            int heard = Game.loud(game.local(), mark, 7000);
            assertTrue(heard > 4000 && Game.loud(game.local(), mark, 9500) == 0, "at 50 %: " + heard);

            game.click("Hear myself: ON");
            mark = Game.length(game.local());
            play(game, "a");
            Game.waitFor(() -> Mixer.active().isEmpty(), 5000);
            assertEquals(0, Game.loud(game.local(), mark, 500), "hear myself off");

            // one at a time: a new sound stops the one playing; HUD off hides the panel at the bottom right
            game.click("One at a time: OFF");
            play(game, "b");
            Game.waitFor(() -> hud(game), 5000);
            game.click("HUD: ON");
            Game.waitFor(() -> !hud(game), 5000);
            play(game, "a");
            Game.waitFor(() -> Mixer.isPlaying("a.wav") && !Mixer.isPlaying("b.wav"), 5000);

            JsonObject c = JsonParser.parseString(game.config()).getAsJsonObject();
            assertEquals("false false true true 0.5 0.5", c.get("hudEnabled") + " " + c.get("hearSelf") + " "
                    + c.get("singleSound") + " " + c.get("muteMicWhilePlaying") + " " + c.get("localVolume")
                    + " " + c.get("voiceVolume"));
        }
    }

    /** Clicks the play marker at the left of the sound's row and waits until it plays. */
    private static void play(Game game, String name) throws Exception {
        game.run("click 14 " + game.find(name)[1]);
        Game.waitFor(() -> Mixer.isPlaying(name + ".wav"), 5000);
    }

    /** Whether the HUD draws at the bottom right (the panel's Done button has no text there). */
    static boolean hud(Game game) {
        return game.launcher.texts().stream().anyMatch(t -> t.x() > 698 && t.x() < 740 && t.y() > 440);
    }
}
