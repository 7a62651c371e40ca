/*
 * Runs the download tab end to end against a local HTTP server. yt-dlp and ffmpeg are linked into
 * the tools folder, and a generated WAV is served at /beep.wav while every other path answers 404.
 * A URL is typed into the panel, and the test waits for the success or failure line. It then
 * checks that an MP3 lands in sounds/ and that the library lists it. A second URL checks that a
 * 404 ends in a failure line.
 */
package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J16: the download tab runs the tools-folder yt-dlp (Debian's, linked into tools/ as no release
 * download is reachable) on a WAV served from 127.0.0.1, and logs a 404 as a failure.
 */
class DownloadTest {
    @TempDir
    Path dir;

    @Test
    void downloadSavesTheAudioIntoTheLibraryAndLogsFailures() throws Exception {
        Path tools = Game.base(dir).resolve("tools");
        Files.createDirectories(tools);
        Files.createSymbolicLink(tools.resolve("yt-dlp"), Path.of("/usr/bin/yt-dlp"));
        Files.createSymbolicLink(tools.resolve("ffmpeg"), Path.of("/usr/bin/ffmpeg"));
        Path wav = dir.resolve("served.wav");
        Game.tone(wav, 0.5, 440, 0.5);
        byte[] body = Files.readAllBytes(wav);
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/beep.wav");
            ex.getResponseHeaders().add("Content-Type", "audio/x-wav");
            // A length of -1 sends no body, as the 404 reply needs; a found file declares its
            // exact size.
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            // A HEAD request gets the headers only.
            if (found && !"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try (Game game = Game.start(dir)) {
            game.run("tap Y", "wait 200");
            game.click("Download");
            // a blank URL does nothing
            game.run("click 645 94", "wait 300");
            assertFalse(game.print().contains("Downloading…"), game.print());

            game.click("Video or audio URL…");
            game.run("type " + url + "/beep.wav", "click 645 94");
            // Either outcome ends the wait, so a failed download reaches the assert below with its
            // log printed, rather than timing out.
            Game.waitFor(() -> shown(game, "Done: added to your sounds") || shown(game, "Failed:"), 60000);
            assertTrue(shown(game, "[download] 100%"), game.print());
            // The served WAV is saved as beep.mp3, not under its served name.
            assertTrue(Files.isRegularFile(Game.base(dir).resolve("sounds/beep.mp3")));
            assertTrue(SoundLibrary.byId("beep.mp3") != null, "library rescanned");
            // The 0.5 s tone must read back as at least 450 ms, which leaves a 50 ms margin.
            Game.waitFor(() -> SoundLibrary.byId("beep.mp3").durationMs >= 450, 10000);
            assertTrue(game.print().contains("\nbeep\n"), game.print());

            // a URL that answers 404 is logged as a failure; the box of a reopened panel is empty
            game.run("tap ESCAPE", "tap Y", "wait 200");
            game.click("Video or audio URL…");
            game.run("type " + url + "/gone.wav", "click 645 94");
            Game.waitFor(() -> shown(game, "Failed:"), 60000);
            assertFalse(shown(game, "Done: added to your sounds"));
        } finally {
            http.stop(0);
        }
    }

    /**
     * Matches by prefix because the status lines carry more text after their fixed start.
     */
    private static boolean shown(Game game, String prefix) {
        // Reads the drawn texts directly, without the wait print adds, so callers poll this
        // through waitFor.
        for (class_332.DrawnText t : game.launcher.texts()) if (t.text().startsWith(prefix)) return true;
        return false;
    }
}
