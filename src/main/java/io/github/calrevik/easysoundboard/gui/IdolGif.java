/*
 * Decodes an image file into a list of ARGB frames, scales them so the long edge is at most 256
 * pixels, and registers each one as a class_1043 with the class_1060 under an id unique to the
 * instance. At draw time it picks the frame from the wall clock. load chooses the GIF path by file
 * extension. decodeGif replays each GIF frame onto one shared canvas, snapshots it and applies
 * disposal between frames, while other formats yield one frame. upload turns every frame into a
 * class_1011 and builds the instance. Mirrored textures are built lazily from the kept class_1011
 * copies on the first mirrored draw, and close unregisters both sets.
 */
package io.github.calrevik.easysoundboard.gui;

import io.github.calrevik.easysoundboard.EasySoundboardClient;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;
import org.w3c.dom.Node;

/**
 * A decoded still image or GIF uploaded as one texture per frame, played by
 * swapping frame-by-frame against real wall-clock time, driven by the image's
 * own per-frame delays. Frames are kept as ARGB so transparency survives the
 * texture upload.
 */
public final class IdolGif {
    /** Larger sources are scaled down to this long edge at load time. */
    private static final int MAX_SIZE = 256;
    /**
     * Decoding stops once this many frames have been collected, even if the GIF holds more.
     */
    private static final int MAX_FRAMES = 300;

    /**
     * Incremented once per upload; its value prefixes every texture id of one instance, so two
     * loaded images never share an id.
     */
    private static int seq;

    /**
     * Texture ids in playback order, index-aligned with endTimesMs and images.
     */
    private final List<class_2960> frames;
    /** endTimesMs[i] = exclusive end of frame i within the full loop. */
    private final int[] endTimesMs;
    /**
     * Length of one full loop in ms, at least 1 so the modulo in draw can never divide by zero.
     */
    private final int totalMs;
    private final int width;
    private final int height;
    private final int seqId;
    /** Native copies of every frame, kept for building flipped twins on demand. */
    private final List<class_1011> images;
    /** Horizontally-mirrored twins, one per frame, created only if a layer flips. */
    private List<class_2960> mirrored;

    /**
     * Turns per-frame delays into cumulative end times: delays 100, 50 and 10 give end times 100,
     * 150 and 170 (the 10 is raised to 20) and a loop of 170 ms.
     */
    private IdolGif(int seqId, List<class_2960> frames, List<class_1011> images,
                    List<Integer> delays, int width, int height) {
        this.seqId = seqId;
        this.frames = frames;
        this.images = images;
        this.width = width;
        this.height = height;
        this.endTimesMs = new int[delays.size()];
        int acc = 0;
        for (int i = 0; i < delays.size(); i++) {
            acc += Math.max(20, delays.get(i)); // minimum frame duration of 20 ms
            endTimesMs[i] = acc;
        }
        this.totalMs = Math.max(1, acc);
    }

    public int width() { return width; }
    public int height() { return height; }
    public int frameCount() { return frames.size(); }

    /**
     * Draws the current frame stretched to w x h. A non-zero {@code rotationDeg}
     * spins it about the rect's own centre via the pose stack.
     */
    public void draw(class_332 g, int x, int y, int w, int h, float rotationDeg, boolean mirror) {
        if (frames.isEmpty() || w <= 0 || h <= 0) return;
        // Folds wall-clock time into one loop; with end times 100, 150, 170 a remainder of 120
        // lands in frame 1, being not below 100 but below 150.
        long t = System.currentTimeMillis() % totalMs;
        int idx = 0;
        // The first end time above t wins; since t is below totalMs, which equals the last end
        // time whenever frames exist, a frame is always found.
        for (int i = 0; i < endTimesMs.length; i++) {
            if (t < endTimesMs[i]) { idx = i; break; }
        }
        class_2960 tex = mirror ? mirroredFrame(idx) : frames.get(idx);
        // pushMatrix and popMatrix bracket the rotation so the turn does not carry into later
        // draws on the same class_332.
        if (rotationDeg != 0f) {
            // Centre of the destination rect, so the image spins in place rather than about the
            // screen origin.
            float cx = x + w / 2f, cy = y + h / 2f;
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.rotateAbout((float) Math.toRadians(rotationDeg), cx, cy);
            g.method_25302(class_10799.field_56883, tex, x, y,
                    0f, 0f, w, h, width, height, width, height);
            pose.popMatrix();
        } else {
            g.method_25302(class_10799.field_56883, tex, x, y,
                    0f, 0f, w, h, width, height, width, height);
        }
    }

    /** Flipped twin of frame {@code idx}, built (and GPU-uploaded) the first time it is asked for. */
    private class_2960 mirroredFrame(int idx) {
        // Twins for all frames are built together on the first request, so later mirrored draws of
        // any index only look up the list.
        if (mirrored == null) {
            class_1060 tm = class_310.method_1551().method_1531();
            mirrored = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                class_1011 src = images.get(i);
                int w = src.method_4307(), h = src.method_4323();
                class_1011 flip = new class_1011(w, h, false);
                for (int py = 0; py < h; py++) {
                    for (int px = 0; px < w; px++) {
                        // Pixel px lands at column w-1-px; in a 4-wide frame column 0 goes to 3
                        // and column 3 to 0, with rows unchanged.
                        flip.method_61941(w - 1 - px, py, src.method_61940(px, py));
                    }
                }
                // The _m suffix keeps these ids apart from the plain frame ids of the same
                // instance.
                class_2960 id = class_2960.method_60655("easysoundboard", "idol/" + seqId + "_m" + i);
                tm.method_4616(id, new class_1043(() -> "easysoundboard idol mirror", flip));
                mirrored.add(id);
            }
        }
        return mirrored.get(idx);
    }

    /**
     * Each unregister call has its own try, so one failing id does not stop the rest from being
     * released; the lists are emptied afterwards.
     */
    public void close() {
        class_1060 tm = class_310.method_1551().method_1531();
        for (class_2960 id : frames) {
            try { tm.method_4615(id); } catch (Exception ignored) {}
        }
        frames.clear();
        if (mirrored != null) {
            for (class_2960 id : mirrored) {
                try { tm.method_4615(id); } catch (Exception ignored) {}
            }
            mirrored.clear();
        }
        images.clear();
    }

    /** Loads a single still image or a GIF; returns null on failure. */
    public static IdolGif load(Path file) {
        try {
            List<BufferedImage> raw = new ArrayList<>();
            List<Integer> delays = new ArrayList<>();
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            // The extension alone picks the path, so a GIF saved under another extension is read
            // as a single still.
            if (name.endsWith(".gif")) {
                decodeGif(file, raw, delays);
            } else {
                BufferedImage single;
                try (InputStream in = Files.newInputStream(file)) {
                    // ImageIO.read returns null when no installed reader accepts the data, which
                    // leaves raw empty and is reported below.
                    single = ImageIO.read(in);
                }
                if (single != null) {
                    raw.add(toArgb(single));
                    // A still becomes one 100 ms frame that simply loops unchanged.
                    delays.add(100);
                }
            }
            if (raw.isEmpty()) {
                EasySoundboardClient.LOGGER.warn("Idol image has no frames: {}", file);
                return null;
            }
            return upload(raw, delays);
        } catch (Exception e) {
            // Any decode, I/O or upload exception is logged with the file and becomes null, so
            // callers only need a null check.
            EasySoundboardClient.LOGGER.warn("Could not load idol image {}", file, e);
            return null;
        }
    }

    /**
     * Composites a GIF's frames onto full-size ARGB canvases in software,
     * honouring each frame's disposal method — so transparency survives intact.
     */
    private static void decodeGif(Path file, List<BufferedImage> frames, List<Integer> delays) throws Exception {
        try (InputStream in = Files.newInputStream(file);
             ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            // If no reader matches, next throws, and the catch in load turns that into null.
            ImageReader reader = ImageIO.getImageReaders(iis).next();
            reader.setInput(iis, false);
            // Passing true lets the reader scan the whole stream for an exact frame count.
            int count = reader.getNumImages(true);
            int canvasW = reader.getWidth(0), canvasH = reader.getHeight(0);
            try {
                // The logical screen can be larger than the first frame when that frame is a
                // sub-rectangle, so the canvas takes the larger size in each direction.
                IIOMetadataNode root = (IIOMetadataNode) reader.getStreamMetadata()
                        .getAsTree("javax_imageio_gif_stream_1.0");
                IIOMetadataNode lsd = child(root, "LogicalScreenDescriptor");
                if (lsd != null) {
                    canvasW = Math.max(canvasW, parseInt(lsd.getAttribute("logicalScreenWidth"), canvasW));
                    canvasH = Math.max(canvasH, parseInt(lsd.getAttribute("logicalScreenHeight"), canvasH));
                }
            } catch (Exception ignored) { /* fall back to the first frame's size */ }

            BufferedImage canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            // Frames must be read in order, because each is drawn over whatever earlier frames
            // left on the canvas.
            for (int i = 0; i < count && frames.size() < MAX_FRAMES; i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");

                // Offsets stay 0 when the descriptor or its attributes are missing or unparseable.
                int fx = 0, fy = 0;
                IIOMetadataNode desc = child(meta, "ImageDescriptor");
                if (desc != null) {
                    fx = parseInt(desc.getAttribute("imageLeftPosition"), 0);
                    fy = parseInt(desc.getAttribute("imageTopPosition"), 0);
                }
                int delay = 100;
                String disposal = "none";
                IIOMetadataNode gce = child(meta, "GraphicControlExtension");
                if (gce != null) {
                    // GIF delays are in hundredths of a second: delayTime 5 becomes 50 ms, and an
                    // unparseable value falls back to 10, which is 100 ms.
                    delay = parseInt(gce.getAttribute("delayTime"), 10) * 10;
                    disposal = gce.getAttribute("disposalMethod");
                }
                // Delays under 20 ms, such as 0 or 10, become 100 ms, so zero-delay frames do not
                // flash by.
                if (delay < 20) delay = 100;

                // The copy must be taken before this frame is drawn, because restoreToPrevious
                // rolls the canvas back to the state the frame was drawn onto.
                BufferedImage restore = "restoreToPrevious".equals(disposal) ? deepCopy(canvas) : null;
                g.drawImage(frame, fx, fy, null);            // bare SRC_OVER: the frame's own alpha is honoured
                frames.add(deepCopy(canvas));                // snapshot — reusing one buffer mutates every frame
                delays.add(delay);

                switch (disposal) {
                    // The Clear composite erases only this frame's rectangle to fully transparent
                    // pixels, not to a colour, and leaves the rest of the canvas intact.
                    case "restoreToBackgroundColor" -> {
                        Composite prev = g.getComposite();
                        g.setComposite(AlphaComposite.Clear);
                        g.fillRect(fx, fy, frame.getWidth(), frame.getHeight());
                        g.setComposite(prev);
                    }
                    case "restoreToPrevious" -> {
                        if (restore != null) {
                            // The old Graphics2D belongs to the discarded canvas, so it is
                            // disposed and a new one is made for the restored copy.
                            g.dispose();
                            canvas = restore;
                            g = canvas.createGraphics();
                        }
                    }
                    default -> { /* none / unspecified: next frame composites on top */ }
                }
            }
            g.dispose();
            reader.dispose();
        }
    }

    /** Scales the frames down to MAX_SIZE if needed and uploads them as textures. */
    private static IdolGif upload(List<BufferedImage> raw, List<Integer> delays) {
        // The first frame sets the size for all frames; GIF frames are all snapshots of one
        // canvas, so they match.
        int srcW = raw.get(0).getWidth(), srcH = raw.get(0).getHeight();
        float scale = 1f;
        int max = Math.max(srcW, srcH);
        // A 512 x 300 source gives scale 0.5 and a 256 x 150 target; a 200 x 100 source keeps
        // scale 1.
        if (max > MAX_SIZE) scale = MAX_SIZE / (float) max;
        // The floor of 1 stops a very thin source from rounding to a zero-pixel side.
        int dstW = Math.max(1, Math.round(srcW * scale));
        int dstH = Math.max(1, Math.round(srcH * scale));

        int id = seq++;
        class_1060 tm = class_310.method_1551().method_1531();
        List<class_2960> ids = new ArrayList<>();
        List<class_1011> images = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            class_1011 img = toNative(raw.get(i), dstW, dstH);
            class_2960 tex = class_2960.method_60655("easysoundboard", "idol/" + id + "_" + i);
            // Each class_1011 is both handed to its class_1043 and kept in images, so mirrored
            // twins can later be built from it.
            tm.method_4616(tex, new class_1043(() -> "easysoundboard idol", img));
            ids.add(tex);
            images.add(img);
        }
        return new IdolGif(id, ids, images, delays, dstW, dstH);
    }

    /** Scales an ARGB image to (w,h) and copies it into a fresh native image. */
    private static class_1011 toNative(BufferedImage src, int w, int h) {
        BufferedImage scaled = src;
        // Sources already at the target size are read directly, skipping the bilinear resample.
        if (src.getWidth() != w || src.getHeight() != h) {
            scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
        }
        class_1011 img = new class_1011(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = scaled.getRGB(x, y);
                int a = (argb >>> 24) & 0xFF, r = (argb >>> 16) & 0xFF,
                        gr = (argb >>> 8) & 0xFF, b = argb & 0xFF;
                // Red and blue swap places while alpha and green stay: 0x80FF0000 becomes
                // 0x800000FF.
                img.method_4305(x, y, (a << 24) | (b << 16) | (gr << 8) | r); // ARGB -> ABGR
            }
        }
        return img;
    }

    private static BufferedImage toArgb(BufferedImage src) {
        // An image already of TYPE_INT_ARGB comes back as the same instance; any other type is
        // redrawn into a new ARGB image.
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) return src;
        return deepCopy(src);
    }

    /**
     * Always returns a new TYPE_INT_ARGB image of the same size, so later drawing on the source
     * leaves the copy untouched.
     */
    private static BufferedImage deepCopy(BufferedImage src) {
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.setComposite(AlphaComposite.Src);   // copy pixels verbatim, including alpha
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return copy;
    }

    /**
     * Returns the first direct child whose name matches, ignoring case, or null when none does;
     * deeper descendants are not searched.
     */
    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equalsIgnoreCase(name) && n instanceof IIOMetadataNode nn) return nn;
        }
        return null;
    }

    /**
     * Any parse failure, including a null or empty string, yields the fallback instead of
     * throwing.
     */
    private static int parseInt(String s, int fallback) {
        try { return Integer.parseInt(s); } catch (Exception e) { return fallback; }
    }
}
