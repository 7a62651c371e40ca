/*
 * Tracks the sound files under the sounds folder and their per-sound settings. A shared map of
 * SoundMeta by id is loaded from sounds.json, and each rescan builds an immutable, sorted snapshot
 * of SoundEntry objects that share those meta instances, plus a list of top-level subfolder names.
 * The synchronized file operations move or delete files on disk, carry the id over in the meta
 * map, decoder cache and wheel config, then save the config, rescan and write sounds.json in that
 * order. Rescans keep known entries, so durations already probed survive, and REVISION is bumped
 * whenever a snapshot or a duration changes.
 */
package io.github.calrevik.easysoundboard.sound;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.audio.AudioDecoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * The sound library: scans the sounds folder, persists per-sound metadata in {@code sounds.json},
 * and manages file creation/renaming/moving/deleting. Only the duration probe runs on a
 * background thread.
 */
public final class SoundLibrary {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Increases on every change, so views know when to refresh. */
    public static final AtomicInteger REVISION = new AtomicInteger();

    /**
     * Can hold ids with no file on disk, such as persisted ids whose files are gone; save() writes
     * only ids in the current snapshot, so those are dropped from sounds.json on the next save.
     */
    private static final Map<String, SoundMeta> META = new ConcurrentHashMap<>();
    /**
     * Replaced whole by rescan() with an immutable copy, so readers iterate a consistent snapshot
     * without locking and volatile makes the new list visible to other threads.
     */
    private static volatile List<SoundEntry> entries = List.of();
    private static volatile List<String> folders = List.of();

    /** Single low-priority background thread for duration probes. */
    private static final ExecutorService PROBE = Executors.newSingleThreadExecutor(r -> {
        // Daemon, so pending probes never keep the JVM alive; the single thread runs probes one at
        // a time in the order rescan submits them.
        Thread t = new Thread(r, "easysoundboard-probe");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private SoundLibrary() {}

    public static Path soundsDir() {
        return ModConfig.baseDir().resolve("sounds");
    }

    /** Folder for external tools. */
    public static Path toolsDir() {
        return ModConfig.baseDir().resolve("tools");
    }

    private static Path metaFile() {
        return ModConfig.baseDir().resolve("sounds.json");
    }

    /**
     * loadMeta must run before rescan: new entries take their meta from META via computeIfAbsent,
     * and loading afterwards would replace the map values while the entries kept their default
     * objects.
     */
    public static void init() {
        try {
            Files.createDirectories(soundsDir());
            Files.createDirectories(toolsDir());
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not create the easysoundboard folders", e);
        }
        loadMeta();
        rescan();
    }

    private static void loadMeta() {
        // With no file, META keeps whatever it already holds.
        if (!Files.isRegularFile(metaFile())) return;
        try {
            Map<String, SoundMeta> read = GSON.fromJson(Files.readString(metaFile()),
                    new TypeToken<Map<String, SoundMeta>>() {}.getType());
            // Gson yields null for empty content; META is cleared only after a successful parse,
            // so an unreadable file leaves the in-memory meta untouched.
            if (read != null) {
                META.clear();
                META.putAll(read);
            }
        } catch (Exception e) {
            EasySoundboardClient.LOGGER.warn("Could not read sounds.json", e);
        }
    }

    /**
     * Builds the map from the current snapshot, skipping default meta, so only non-default sounds
     * are written; run it after rescan when ids have changed.
     */
    public static void save() {
        Map<String, SoundMeta> out = new HashMap<>();
        for (SoundEntry entry : entries) {
            if (!entry.meta.isDefault()) out.put(entry.id, entry.meta);
        }
        try {
            Files.createDirectories(ModConfig.baseDir());
            Files.writeString(metaFile(), GSON.toJson(out));
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not save sounds.json", e);
        }
    }

    /** Scans the sounds folder. Keeps cached durations for files we already knew. */
    public static synchronized void rescan() {
        // Indexing the old snapshot lets files that are still present keep the same SoundEntry
        // object and its probed durationMs.
        List<SoundEntry> old = entries;
        Map<String, SoundEntry> oldById = new HashMap<>();
        for (SoundEntry e : old) oldById.put(e.id, e);

        List<SoundEntry> found = new ArrayList<>();
        // Depth 2 covers files in the root and one subfolder level; files deeper down are not
        // listed.
        try (Stream<Path> stream = Files.walk(soundsDir(), 2)) {
            stream.filter(Files::isRegularFile)
                    .filter(SoundLibrary::isSound)
                    .forEach(file -> {
                        // Backslashes become '/', so on Windows "memes\boom.mp3" gives the id
                        // "memes/boom.mp3", matching the keys in sounds.json and the wheel.
                        String id = soundsDir().relativize(file).toString().replace('\\', '/');
                        SoundEntry existing = oldById.get(id);
                        if (existing != null) {
                            found.add(existing);
                        } else {
                            // Reuses persisted meta for this id or stores a fresh default in META,
                            // so the entry and the map share one object and edits reach save().
                            SoundEntry entry = new SoundEntry(id, file, META.computeIfAbsent(id, k -> new SoundMeta()));
                            found.add(entry);
                            // The probe finishes later; writing the volatile duration and bumping
                            // REVISION lets views redraw with the real length.
                            PROBE.submit(() -> {
                                entry.durationMs = AudioDecoder.probeDurationMs(file);
                                REVISION.incrementAndGet();
                            });
                        }
                    });
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not scan the sounds folder", e);
        }
        // Sorted by lower-cased display name across all folders, so sounds from different folders
        // interleave.
        found.sort(Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT)));
        entries = List.copyOf(found);

        List<String> dirs = new ArrayList<>();
        // Lists only direct children, so empty folders appear too, which the entry ids alone would
        // not show.
        try (Stream<Path> stream = Files.list(soundsDir())) {
            stream.filter(Files::isDirectory).forEach(d -> dirs.add(d.getFileName().toString()));
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not list the sounds subfolders", e);
        }
        dirs.sort(String.CASE_INSENSITIVE_ORDER);
        folders = List.copyOf(dirs);
        REVISION.incrementAndGet();
    }

    private static boolean isSound(Path file) {
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return n.endsWith(".mp3") || n.endsWith(".ogg") || n.endsWith(".wav");
    }

    public static List<SoundEntry> all() {
        return entries;
    }

    public static List<String> folders() {
        return folders;
    }

    /**
     * Returns the text before the first '/', or "" for root files: "memes/boom.mp3" gives "memes".
     */
    public static String folderOf(String id) {
        int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    /**
     * Linear search of the snapshot; an id that no longer exists, such as one replaced by a
     * rename, returns null.
     */
    public static SoundEntry byId(String id) {
        for (SoundEntry e : entries) if (e.id.equals(id)) return e;
        return null;
    }

    /** Map of all set hotkeys, by sound id. */
    public static Map<String, Integer> hotkeys() {
        // Hotkeys of 0 or below count as unset and are left out; the map is new on each call.
        Map<String, Integer> out = new HashMap<>();
        for (SoundEntry e : entries) if (e.meta.hotkey > 0) out.put(e.id, e.meta.hotkey);
        return out;
    }

    /** Renames the sound file (extension stays). Returns the new id or null on error/name in use. */
    public static synchronized String rename(SoundEntry entry, String newName) {
        // Strips \ / : * ? " < > | and trims; an empty or unchanged name returns null without
        // touching disk.
        String base = newName == null ? "" : newName.replaceAll("[\\\\/:*?\"<>|]", "").trim();
        if (base.isEmpty() || base.equals(entry.name)) return null;
        int dot = entry.id.lastIndexOf('.');
        // Extension comes from the id, so "memes/boom.mp3" renamed to "bang" targets "bang.mp3" in
        // the same folder.
        String ext = dot > 0 ? entry.id.substring(dot) : "";
        Path target = entry.file.resolveSibling(base + ext);
        if (Files.exists(target)) return null;
        try {
            Files.move(entry.file, target);
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not rename {} -> {}", entry.id, target, e);
            return null;
        }
        String newId = soundsDir().relativize(target).toString().replace('\\', '/');
        // Meta moves to the new key before rescan, so the rescanned entry for newId picks up the
        // old settings instead of a default.
        SoundMeta meta = META.remove(entry.id);
        if (meta != null) META.put(newId, meta);
        AudioDecoder.invalidate(entry.id);
        ModConfig.get().wheel.replaceAll((k, v) -> v.equals(entry.id) ? newId : v);
        ModConfig.save();
        // Rescan before save because save() reads the entry snapshot for ids.
        rescan();
        save();
        return newId;
    }

    private static String sanitizeName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
    }

    /** Target path that does not yet exist in {@code dir} (appends " (2)", " (3)" ... on conflict). */
    private static Path uniqueTarget(Path dir, String fileName) {
        // Example: if "boom.mp3" and "boom (2).mp3" exist, the loop returns "boom (3).mp3"; it
        // tries numbers until a free name turns up.
        Path target = dir.resolve(fileName);
        if (!Files.exists(target)) return target;
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int n = 2; ; n++) {
            Path candidate = dir.resolve(base + " (" + n + ")" + ext);
            if (!Files.exists(candidate)) return candidate;
        }
    }

    /** Renames an id in meta, decoder cache and wheel (without rescanning). */
    private static void rekey(String oldId, String newId) {
        if (oldId.equals(newId)) return;
        SoundMeta meta = META.remove(oldId);
        if (meta != null) META.put(newId, meta);
        AudioDecoder.invalidate(oldId);
        for (Map.Entry<String, String> e : ModConfig.get().wheel.entrySet()) {
            if (e.getValue().equals(oldId)) e.setValue(newId);
        }
    }

    /** Moves the file of an entry to the target subfolder ("" = root). Returns the new id or the old one on failure. */
    private static String moveFileTo(SoundEntry entry, String cleanFolder) {
        // Returning the unchanged id signals "nothing moved", both here and on IO failure; callers
        // compare ids to decide whether to persist.
        if (folderOf(entry.id).equals(cleanFolder)) return entry.id;
        Path destDir = cleanFolder.isEmpty() ? soundsDir() : soundsDir().resolve(cleanFolder);
        try {
            Files.createDirectories(destDir);
            Path target = uniqueTarget(destDir, entry.file.getFileName().toString());
            Files.move(entry.file, target);
            String newId = soundsDir().relativize(target).toString().replace('\\', '/');
            rekey(entry.id, newId);
            return newId;
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not move {} into '{}'", entry.id, cleanFolder, e);
            return entry.id;
        }
    }

    /** Creates an empty subfolder. Returns false on invalid name or name in use. */
    public static synchronized boolean createFolder(String name) {
        String clean = sanitizeName(name);
        if (clean.isEmpty()) return false;
        Path dir = soundsDir().resolve(clean);
        if (Files.exists(dir)) return false;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not create folder {}", clean, e);
            return false;
        }
        // Only the folder list changes, so no meta save is needed.
        rescan();
        return true;
    }

    /** Renames a subfolder including all sound files and ids in it. Returns false on error/name in use. */
    public static synchronized boolean renameFolder(String oldName, String newName) {
        String clean = sanitizeName(newName);
        if (oldName.isEmpty() || clean.isEmpty() || clean.equals(oldName)) return false;
        Path from = soundsDir().resolve(oldName);
        Path to = soundsDir().resolve(clean);
        if (!Files.isDirectory(from) || Files.exists(to)) return false;
        // New ids are computed from the snapshot before the move: renaming "memes" to "funny" maps
        // "memes/boom.mp3" to "funny/boom.mp3".
        List<String[]> remap = new ArrayList<>();
        for (SoundEntry e : entries) {
            if (folderOf(e.id).equals(oldName)) {
                remap.add(new String[]{e.id, clean + e.id.substring(oldName.length())});
            }
        }
        try {
            Files.move(from, to);   // also moves the subfolders inside
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not rename folder {} -> {}", oldName, clean, e);
            return false;
        }
        // Rekeyed only after the directory move succeeds, so a failed move leaves meta and wheel
        // untouched.
        for (String[] pair : remap) rekey(pair[0], pair[1]);
        ModConfig.save();
        rescan();
        save();
        return true;
    }

    /** Deletes a subfolder, moving its sounds to the root first. Does not recurse the folder itself. */
    public static synchronized void deleteFolder(String folder) {
        // The root is never deleted.
        if (folder.isEmpty()) return;
        for (SoundEntry e : entries) {
            // moveFileTo does not rescan, so the snapshot stays stable while iterating; files
            // clashing with root names get a " (2)"-style suffix.
            if (folderOf(e.id).equals(folder)) moveFileTo(e, "");
        }
        try {
            // A directory that still holds entries, such as deeper subfolders, makes this throw;
            // the moved sounds are saved either way.
            Files.deleteIfExists(soundsDir().resolve(folder));   // fails if not empty (subfolders)
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not remove folder {} (not empty?)", folder, e);
        }
        ModConfig.save();
        rescan();
        save();
    }

    /** Moves a single sound file into the target subfolder ("" = root). Returns the new id. */
    public static synchronized String moveToFolder(SoundEntry entry, String folder) {
        // An empty target means the root and skips sanitizing.
        String clean = folder.isEmpty() ? "" : sanitizeName(folder);
        String newId = moveFileTo(entry, clean);
        if (!newId.equals(entry.id)) {
            ModConfig.save();
            rescan();
            save();
        }
        return newId;
    }

    /** Moves all sounds from the {@code from} subfolder to {@code to} ("" = root). */
    public static synchronized void migrateFolder(String from, String to) {
        String cleanTo = to.isEmpty() ? "" : sanitizeName(to);
        if (from.equals(cleanTo)) return;
        boolean moved = false;
        for (SoundEntry e : entries) {
            // The non-short-circuit |= still moves every matching entry after the first one
            // succeeds.
            if (folderOf(e.id).equals(from)) moved |= !moveFileTo(e, cleanTo).equals(e.id);
        }
        if (moved) {
            ModConfig.save();
            rescan();
            save();
        }
    }

    public static synchronized void delete(SoundEntry entry) {
        try {
            // If deleting the file fails, meta, cache and wheel stay as they were.
            Files.deleteIfExists(entry.file);
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not delete {}", entry.id, e);
            return;
        }
        META.remove(entry.id);
        AudioDecoder.invalidate(entry.id);
        // Wheel slots pointing at the deleted id are removed instead of left dangling.
        ModConfig.get().wheel.values().removeIf(v -> v.equals(entry.id));
        ModConfig.save();
        rescan();
        save();
    }

    /** Sets (or clears) a sound's hotkey; each key number only once at a time. */
    public static void setHotkey(SoundEntry entry, int keyCode) {
        // Clears the same code on any other entry, so assigning a key takes it away from its
        // previous sound; zero or negative codes clear this entry's hotkey to -1.
        if (keyCode > 0) {
            for (SoundEntry e : entries) {
                if (e != entry && e.meta.hotkey == keyCode) e.meta.hotkey = -1;
            }
        }
        entry.meta.hotkey = keyCode > 0 ? keyCode : -1;
        save();
    }

}
