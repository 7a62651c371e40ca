/*
 * Makes sure yt-dlp and ffmpeg are present as executables in the tools folder, downloading the
 * build that matches the detected OS and CPU when one is absent. ensure creates the folder, then
 * for each missing tool calls fetch to stream it into a temporary ".part" file. For ffmpeg it then
 * extracts the binary from the archive into another temporary file. install finally moves that
 * file onto the fixed name that ytDlp and ffmpeg return, which ready and the downloader check and
 * use.
 */
package io.github.calrevik.easysoundboard.download;

import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The external tools a download needs, yt-dlp and ffmpeg, kept in {@link SoundLibrary#toolsDir()}
 * and fetched from the projects' release downloads when missing.
 */
public final class MediaTools {
    /**
     * The empty default leaves WINDOWS, MAC and ARM all false when the property is missing, so the
     * Linux x86_64 assets are chosen.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final boolean WINDOWS = OS.contains("win");
    private static final boolean MAC = OS.contains("mac");
    /**
     * String.matches tests the whole value, so only exactly "aarch64" or "arm64" count as ARM.
     */
    private static final boolean ARM = System.getProperty("os.arch", "").matches("aarch64|arm64");
    private static final String EXE = WINDOWS ? ".exe" : "";

    private MediaTools() {
    }

    /** The yt-dlp executable in the tools folder. */
    static Path ytDlp() {
        return SoundLibrary.toolsDir().resolve("yt-dlp" + EXE);
    }

    /** The ffmpeg executable in the tools folder. */
    static Path ffmpeg() {
        return SoundLibrary.toolsDir().resolve("ffmpeg" + EXE);
    }

    /** Whether both tools are in the tools folder. */
    public static boolean ready() {
        // Only checks; nothing is fetched here, so callers run ensure when this is false.
        return Files.isExecutable(ytDlp()) && Files.isExecutable(ffmpeg());
    }

    /** Fetches each missing tool for this system into the tools folder; throws when it cannot. */
    public static void ensure(Consumer<String> log) throws IOException {
        Files.createDirectories(SoundLibrary.toolsDir());
        HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(20)).build();
        // Each tool is checked on its own, so a tool already in place is kept and only the missing
        // one is downloaded.
        if (!Files.isExecutable(ytDlp())) {
            String asset = WINDOWS ? "yt-dlp.exe" : MAC ? "yt-dlp_macos" : ARM ? "yt-dlp_linux_aarch64" : "yt-dlp_linux";
            Path part = fetch(http, "https://github.com/yt-dlp/yt-dlp/releases/latest/download/" + asset, "yt-dlp", log);
            install(part, ytDlp());
        }
        if (!Files.isExecutable(ffmpeg())) {
            String btbn = "https://github.com/BtbN/FFmpeg-Builds/releases/download/latest/ffmpeg-master-latest-";
            // evermeet.cx builds are x86_64; Apple silicon runs them through Rosetta.
            String url = WINDOWS ? btbn + "win64-gpl.zip" : MAC ? "https://evermeet.cx/ffmpeg/getrelease/zip"
                    : btbn + (ARM ? "linuxarm64" : "linux64") + "-gpl.tar.xz";
            Path archive = fetch(http, url, "ffmpeg", log);
            try {
                log.accept("Extracting ffmpeg");
                // Only the Linux URLs end in ".tar.xz"; the Windows and macOS downloads are zips
                // and go through unzipFfmpeg.
                Path bin = url.endsWith(".tar.xz") ? untarFfmpeg(archive) : unzipFfmpeg(archive);
                install(bin, ffmpeg());
            } finally {
                // Runs on success and failure alike; the extracted binary is a separate temporary
                // file, so removing the archive never touches it.
                Files.deleteIfExists(archive);
            }
        }
        log.accept("Tools ready");
    }

    /** Downloads {@code url} to a temporary file in the tools folder, logging progress. */
    private static Path fetch(HttpClient http, String url, String name, Consumer<String> log) throws IOException {
        log.accept("Downloading " + name + " from " + URI.create(url).getHost());
        // The temporary file is created in the tools folder itself, so install later only moves it
        // within that folder.
        Path part = Files.createTempFile(SoundLibrary.toolsDir(), name, ".part");
        try {
            HttpResponse<InputStream> res = http.send(HttpRequest.newBuilder(URI.create(url))
                    .header("User-Agent", "easysoundboard").build(), HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream in = res.body(); OutputStream out = Files.newOutputStream(part)) {
                if (res.statusCode() != 200) throw new IOException("HTTP " + res.statusCode());
                // Starting next at 0 logs a line after the first chunk. Sizes are shifted by 20
                // bits into whole MiB, so 10.2 MiB of an 80 MiB file prints "ffmpeg: 10 / 80 MB";
                // without Content-Length only the done part appears.
                long total = res.headers().firstValueAsLong("Content-Length").orElse(-1), done = 0, next = 0;
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // A progress line every 5 MB.
                    if (done >= next) {
                        log.accept(name + ": " + (done >> 20) + (total > 0 ? " / " + (total >> 20) : "") + " MB");
                        next += 5 << 20;
                    }
                }
            }
            return part;
        } catch (IOException | InterruptedException e) {
            // A non-200 status or a broken transfer leaves no stray ".part" file behind.
            Files.deleteIfExists(part);
            // Restores the interrupt flag, since the InterruptedException itself is wrapped and
            // not rethrown.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            // Connection failures often carry no message of their own; their cause may.
            Throwable c = e;
            while (c.getMessage() == null && c.getCause() != null) c = c.getCause();
            // If no exception in the chain has a message, the simple class name of the last one
            // reached is shown instead.
            String why = c.getMessage() == null ? c.getClass().getSimpleName() : c.getMessage();
            EasySoundboardClient.LOGGER.warn("Could not download {} from {}", name, url, e);
            throw new IOException("could not download " + name + " from " + URI.create(url).getHost() + " (" + why + ")", e);
        }
    }

    /** Copies the ffmpeg binary out of a zip archive into a temporary file. */
    private static Path unzipFfmpeg(Path zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // The entry is matched on its last path segment, so the binary is found in any
                // subfolder of the archive; the first match is taken.
                if (!e.isDirectory() && n.substring(n.lastIndexOf('/') + 1).equals("ffmpeg" + EXE)) {
                    Path out = Files.createTempFile(SoundLibrary.toolsDir(), "ffmpeg", ".part");
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    return out;
                }
            }
        }
        throw new IOException("no ffmpeg in the downloaded archive");
    }

    /** Unpacks a tar.xz with the system tar and copies its ffmpeg binary into a temporary file. */
    private static Path untarFfmpeg(Path archive) throws IOException {
        // The archive is unpacked into a fresh folder, so searching it finds only this archive's
        // files.
        Path dir = Files.createTempDirectory(SoundLibrary.toolsDir(), "ffmpeg");
        try {
            Process p = new ProcessBuilder("tar", "-xJf", archive.toString(), "-C", dir.toString())
                    .redirectErrorStream(true).start();
            // The output is read fully before waitFor, so tar cannot block on a full pipe. The
            // text is decoded with the default charset and used only in the error message.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            if (p.waitFor() != 0) throw new IOException("tar failed: " + out);
            Optional<Path> bin;
            try (Stream<Path> s = Files.walk(dir)) {
                bin = s.filter(f -> f.getFileName().toString().equals("ffmpeg") && Files.isRegularFile(f)).findFirst();
            }
            if (bin.isEmpty()) throw new IOException("no ffmpeg in the downloaded archive");
            Path tmp = Files.createTempFile(SoundLibrary.toolsDir(), "ffmpeg", ".part");
            Files.copy(bin.get(), tmp, StandardCopyOption.REPLACE_EXISTING);
            return tmp;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while extracting ffmpeg", e);
        } finally {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts children before their parents, since File.delete only removes
                // empty folders.
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Moves a finished temporary file into place and makes it executable. */
    private static void install(Path tmp, Path target) throws IOException {
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        // On Windows a failed setExecutable is ignored; on other systems the tool could not run,
        // so it throws.
        if (!target.toFile().setExecutable(true) && !WINDOWS) {
            throw new IOException("could not make " + target.getFileName() + " executable");
        }
    }
}
