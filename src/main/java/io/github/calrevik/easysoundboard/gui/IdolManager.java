package io.github.calrevik.easysoundboard.gui;

import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.IdolLayer;
import io.github.calrevik.easysoundboard.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_332;

/**
 * Caches idol images (stills and GIFs) decoded to GPU textures, keyed by file
 * name. GIF frames are composited once (honouring disposal) and swapped in
 * {@link IdolGif} against real clock time, so playback runs at the GIF's own
 * speed.
 */
public final class IdolManager {
    /**
     * Keys are the layer's file path relative to the idols folder.
     */
    private static final Map<String, IdolGif> CACHE = new HashMap<>();
    /**
     * This stops a broken file from being reloaded on every call. It is cleared by invalidate(),
     * and also once the file leaves the scene, so adding it back retries.
     */
    private static final Set<String> FAILED = new HashSet<>();

    private IdolManager() {}

    public static Path idolsDir() {
        return ModConfig.baseDir().resolve("idols");
    }

    public static void ensureDir() {
        try {
            Files.createDirectories(idolsDir());
        } catch (Exception e) {
            EasySoundboardClient.LOGGER.warn("Could not create the idols folder", e);
        }
    }

    /** Loads any scene image not yet cached and drops cache entries no longer in the scene. */
    public static void ensureLoaded() {
        Set<String> want = new HashSet<>();
        for (IdolLayer layer : ModConfig.get().idolScene) {
            if (layer.file != null && !layer.file.isEmpty()) want.add(layer.file);
        }
        for (String file : want) {
            // A set is used, so layers sharing one file load it only once.
            if (CACHE.containsKey(file) || FAILED.contains(file)) continue;
            IdolGif gif = IdolGif.load(idolsDir().resolve(file));
            if (gif != null) CACHE.put(file, gif);
            else FAILED.add(file);
        }
        // Removal goes through the iterator, and textures are closed before their entry is
        // dropped.
        Iterator<Map.Entry<String, IdolGif>> it = CACHE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IdolGif> e = it.next();
            if (!want.contains(e.getKey())) {
                e.getValue().close();
                it.remove();
            }
        }
        FAILED.retainAll(want);
    }

    public static IdolGif get(String file) {
        // Null is returned for files that failed or are not loaded yet, and drawScene skips them.
        return file == null ? null : CACHE.get(file);
    }

    /** Drops all cached textures and forgets earlier load failures. */
    public static void invalidate() {
        for (IdolGif gif : CACHE.values()) gif.close();
        CACHE.clear();
        FAILED.clear();
    }

    /**
     * Draws every scene layer whose front/back flag matches. Rects anchor to the
     * indicator's horizontal position and sit on its top edge; offsets are scaled
     * by {@code uiScale}.
     */
    public static void drawScene(class_332 g, List<IdolLayer> scene,
                                 int indLeft, int indTop, int indWidth,
                                 float uiScale, boolean front) {
        for (IdolLayer layer : scene) {
            // Each call draws only one pass, either front or back.
            if (layer.front != front) continue;
            IdolGif gif = get(layer.file);
            if (gif == null) continue;
            int[] rect = layerRect(gif, layer, indLeft, indTop, indWidth, uiScale);
            gif.draw(g, rect[0], rect[1], rect[2], rect[3], (float) layer.rotation, layer.mirror);
        }
    }

    /** {x, y, w, h} of a layer's destination rect. */
    public static int[] layerRect(IdolGif gif, IdolLayer layer,
                                  int indLeft, int indTop, int indWidth, float uiScale) {
        // Width follows the indicator width times the layer scale, and height keeps the image's
        // aspect ratio. With width 100, scale 0.5 and a 256x128 image, the size is 50x25.
        int dw = Math.max(1, Math.round(indWidth * (float) layer.scale));
        int dh = Math.max(1, Math.round(dw * (float) gif.height() / Math.max(1, gif.width())));
        // Anchor 0 is left, 2 is right, and any other value is centred.
        int baseX = switch (layer.anchor) {
            case 0 -> indLeft;                           // anchored left
            case 2 -> indLeft + indWidth - dw;           // anchored right
            default -> indLeft + (indWidth - dw) / 2;    // centered
        };
        // Only the offsets are multiplied by uiScale. The size is not.
        int dx = baseX + Math.round(layer.offsetX * uiScale);
        // Bottom of the image sits on the indicator's top edge.
        int dy = indTop - dh + Math.round(layer.offsetY * uiScale);
        return new int[]{dx, dy, dw, dh};
    }

    /** Image files in the idols folder (subfolders allowed), relative forward-slash paths. */
    public static List<String> list() {
        ensureDir();
        List<String> out = new ArrayList<>();
        Path dir = idolsDir();
        // Depth 2 covers the folder itself and one level of subfolders.
        try (Stream<Path> stream = Files.walk(dir, 2)) {
            stream.filter(Files::isRegularFile)
                    .filter(IdolManager::isImage)
                    .forEach(file -> out.add(dir.relativize(file).toString().replace('\\', '/')));
        } catch (Exception e) {
            EasySoundboardClient.LOGGER.warn("Could not scan the idols folder", e);
        }
        out.sort(Comparator.comparing(s -> s.toLowerCase(Locale.ROOT)));
        return out;
    }

    private static boolean isImage(Path file) {
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return n.endsWith(".gif") || n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
    }
}
