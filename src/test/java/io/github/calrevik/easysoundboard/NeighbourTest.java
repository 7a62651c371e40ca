/*
 * Runs one game for both tests, started once with a.wav in the sounds root and b1 to b3 in sub,
 * and with the next-sound key set to N. Before each test every sound is stopped and the panel
 * reopened, but favourites, selection and saved settings carry over between tests. The tests check
 * that ⏭ and ⏮ wrap inside sub, that shuffle always moves to a different sub sound, and that
 * autoplay chains and can be switched off. They also check that the panel's buttons follow the
 * Favorites list while the N key steps through the whole folder.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4: previous / next within the selected sound's folder, shuffle, autoplay. */
class NeighbourTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Game.tone(Game.base(dir).resolve("sounds/a.wav"), 0.3, 440, 0.5);
        // Three 0.5 s tones at 400, 500 and 600 Hz.
        for (int i = 1; i <= 3; i++) Game.tone(Game.base(dir).resolve("sounds/sub/b" + i + ".wav"), 0.5, 300 + 100 * i, 0.5);
        Files.writeString(Game.base(dir).resolve("config.json"), "{\"keyNext\": 78}"); // N
        game = Game.start(dir);
        game.run("tap Y");
        // Waits until every sound has a duration before any test clicks.
        Game.waitFor(() -> SoundLibrary.all().stream().allMatch(e -> e.durationMs > 0), 10000);
        game.run("tap ESCAPE");
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @BeforeEach
    void openPanel() throws Exception {
        // Clears anything left playing by the previous test, such as an autoplay chain.
        Mixer.stopAll();
        game.run("tap Y");
    }

    /** The name of the selected sound, drawn above the waveform. */
    static String selected() throws Exception {
        game.print();
        // The selected name is the text drawn at exactly (450, 46); orElseThrow fails the test if
        // none is drawn.
        return game.launcher.texts().stream().filter(t -> t.x() == 450 && t.y() == 46).findFirst().orElseThrow().text();
    }

    static void awaitPlaying(String name) throws Exception {
        // Mixer ids are paths under the sounds folder, hence the "sub/" prefix.
        Game.waitFor(() -> Mixer.isPlaying("sub/" + name + ".wav"), 5000);
        assertEquals(name, selected());
    }

    @Test
    void nextPreviousShuffleAndAutoplayStayInTheFolder() throws Exception {
        int mark = Game.length(game.local());
        game.click("b3");
        game.click("⏭");
        awaitPlaying("b1"); // wraps inside sub, never to the root's a
        Game.waitFor(() -> {
            try {
                return Game.loud(game.local(), mark, 3000) > 0;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 3000);
        // From b1, ⏮ wraps back to b3 and stops b1.
        game.click("⏮");
        assertTrue(!Mixer.isPlaying("sub/b1.wav"));
        awaitPlaying("b3");

        game.click("⇄");
        // Each of the five shuffled steps must change the selection and stay within b1 to b3.
        for (int i = 0; i < 5; i++) {
            String before = selected();
            game.click("⏭");
            String now = selected();
            assertNotEquals(before, now);
            assertTrue(now.matches("b[123]"), now);
        }
        game.click("⇄");

        Mixer.stopAll();
        game.click("⏩");
        game.click("b1");
        game.click("▶");
        // Autoplay from b1 runs b2, b3 and then wraps back to b1.
        awaitPlaying("b2");
        awaitPlaying("b3");
        awaitPlaying("b1");
        game.click("⏩");
        Game.waitFor(() -> Mixer.active().isEmpty(), 3000);
        // The extra 300 ms checks that nothing new starts after autoplay is turned off.
        game.run("wait 300");
        assertTrue(Mixer.active().isEmpty());
        assertTrue(game.config().contains("\"autoplay\": false"));
    }

    /**
     * The transport key steps through the whole folder, whatever the list shows; the panel's
     * buttons through what the list shows. Autoplay continues from the sound that ended, not
     * from the selection.
     */
    @Test
    void skipAndAutoplayChooseFromTheRightList() throws Exception {
        game.click("b1");
        // x 425 is the star column, so b1 and b3 become favourites and b2 does not.
        game.run("click 425 " + game.find("b1")[1], "click 425 " + game.find("b3")[1]);
        game.click("★ Favorites");
        game.click("b1");
        game.click("⏭");
        awaitPlaying("b3"); // b2 is not a favourite
        Mixer.stopAll();
        game.click("b1");
        // With the Favorites list showing, N from b1 still goes to b2, as it steps through the
        // whole folder.
        game.run("tap ESCAPE", "tap N");
        Game.waitFor(() -> Mixer.isPlaying("sub/b2.wav"), 5000);
        game.run("tap Y");
        assertEquals("b2", selected());
        game.click("All");

        game.click("⏩");
        game.click("b1");
        game.click("▶");
        Game.waitFor(() -> Mixer.isPlaying("sub/b1.wav"), 5000);
        // Selecting b3 while b1 plays does not steer autoplay: when b1 ends it continues with b2.
        game.click("b3");
        Game.waitFor(() -> Mixer.isPlaying("sub/b2.wav"), 5000);
        game.click("⏩");
    }
}
