package io.github.calrevik.easysoundboard.download;

import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** Downloads the audio of a web page into the sounds folder with the tools-folder yt-dlp. */
public final class Downloader {
    private Downloader() {
    }

    /**
     * Runs yt-dlp on {@code url}, extracting one mp3 named after the title into the sounds folder.
     * Output lines go to {@code log} as they come; a non-zero exit throws with the last one.
     */
    public static void download(String url, Consumer<String> log) throws IOException {
        Files.createDirectories(SoundLibrary.soundsDir());
        ProcessBuilder pb = new ProcessBuilder(List.of(MediaTools.ytDlp().toString(),
                // A user's yt-dlp config file must not change where or how the file is written.
                "--ignore-config", "--newline", "--no-playlist",
                "-x", "--audio-format", "mp3",
                "--ffmpeg-location", SoundLibrary.toolsDir().toString(),
                "-o", SoundLibrary.soundsDir().resolve("%(title)s.%(ext)s").toString(),
                // "--" keeps a URL starting with '-' from being read as an option.
                "--", url)).redirectErrorStream(true);
        // yt-dlp is Python: make it write UTF-8 whatever the system code page.
        pb.environment().put("PYTHONIOENCODING", "utf-8");
        pb.environment().put("PYTHONUTF8", "1");
        Process p = pb.start();
        String last = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                last = line.strip();
                log.accept(last);
            }
            int code = p.waitFor();
            if (code != 0) throw new IOException(last != null ? last : "yt-dlp exited with code " + code);
        } catch (InterruptedException e) {
            p.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("download interrupted", e);
        }
    }
}
