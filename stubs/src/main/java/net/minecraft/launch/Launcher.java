// Stand-in for the host's start-up (Fabric Loader starting Minecraft, served by no registry): the launcher.
package net.minecraft.launch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.maxhenkel.voicechat.standin.SvcHost;

import io.github.calrevik.easysoundboard.mixin.ClientCommonConnectionAccessor;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import su.plo.voice.standin.PlasmoHost;

/**
 * Does the host's part at start-up and while running: reads {@code fabric.mod.json}, applies
 * its mixin config, calls the {@code client} entrypoints (and hands the {@code voicechat} ones to
 * the Simple Voice Chat stand-in), then runs the client at 20 ticks a second and takes commands
 * from a script or standard input. Usage: {@code Launcher <gameDir> [script] [--svc] [--plasmo]}.
 */
public final class Launcher {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static final int FRAME = 960;

    /** HEAD injectors of the loaded mixin config, by target class and method name. */
    private static final Map<String, List<Method>> INJECTORS = new HashMap<>();
    private static final Map<Class<?>, Object> MIXIN_INSTANCES = new HashMap<>();
    private static final Set<String> ACCESSOR_TARGETS = new HashSet<>();

    private final Path gameDir;
    private final boolean svc;
    private final boolean plasmo;
    private final BlockingQueue<FutureTask<?>> commands = new LinkedBlockingQueue<>();
    private final WavSink voiceOut;
    private final ScheduledExecutorService voiceClock = Executors.newSingleThreadScheduledExecutor();
    private class_310 client;
    private class_634 handler;
    private volatile boolean running = true;
    private volatile boolean micTone;
    private volatile BufferedImage lastFrame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private volatile List<class_332.DrawnText> lastTexts = List.of();
    private int mouseX;
    private int mouseY;
    private long window;

    private Launcher(Path gameDir, boolean svc, boolean plasmo) throws IOException {
        this.gameDir = gameDir.toAbsolutePath();
        this.svc = svc;
        this.plasmo = plasmo;
        Files.createDirectories(this.gameDir.resolve("host"));
        this.voiceOut = svc || plasmo ? new WavSink(this.gameDir.resolve("host/voice.wav")) : null;
    }

    public static void main(String[] args) throws Exception {
        List<String> plain = new ArrayList<>();
        for (String a : args) if (!a.startsWith("--")) plain.add(a);
        if (plain.isEmpty()) {
            System.err.println("usage: Launcher <gameDir> [script] [--svc] [--plasmo]");
            System.exit(2);
        }
        Set<String> flags = Set.of(args);
        Launcher launcher = start(Path.of(plain.get(0)), flags.contains("--svc"), flags.contains("--plasmo"));
        try (Reader in = plain.size() > 1 ? Files.newBufferedReader(Path.of(plain.get(1)))
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            BufferedReader lines = new BufferedReader(in);
            for (String line; launcher.running && (line = lines.readLine()) != null; ) {
                String out = launcher.run(line);
                if (!out.isEmpty()) System.out.println(out);
            }
        } finally {
            launcher.quit();
        }
        System.exit(0);
    }

    public static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Starts the host on a game directory, loads the mod and returns once it has started. */
    public static Launcher start(Path gameDir, boolean svc, boolean plasmo) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Launcher launcher = new Launcher(gameDir, svc, plasmo);
        FutureTask<Void> started = new FutureTask<>(launcher::load, null);
        Thread thread = new Thread(() -> launcher.loop(started), "Render thread");
        thread.setDaemon(true);
        thread.start();
        started.get();
        if (launcher.voiceOut != null) {
            launcher.voiceClock.scheduleAtFixedRate(launcher::voiceFrame, 20, 20, TimeUnit.MILLISECONDS);
        }
        return launcher;
    }

    // --- start-up -------------------------------------------------------------

    private void load() {
        try {
            JsonObject mod = readJson("fabric.mod.json");
            String id = mod.get("id").getAsString();
            // Only these ids count as loaded, unlike Fabric Loader, which finds every mod in the
            // game's mods folder.
            Set<String> mods = new HashSet<>(Set.of(id, "minecraft", "fabricloader", "fabric-api"));
            if (svc) mods.add("voicechat");
            if (plasmo) mods.add("plasmovoice");
            new FabricLoader(gameDir, mods);
            JsonObject lang = readJson("assets/" + id + "/lang/en_us.json");
            if (lang != null) lang.entrySet().forEach(e -> class_2561.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) applyMixinConfig(config.getAsString());
            // The window opens only when DISPLAY is set, unlike the game, which always opens one.
            if (System.getenv("DISPLAY") != null) openWindow();
            WavSink localOut = new WavSink(gameDir.resolve("host/local.wav"));
            client = new class_310(localOut, WIDTH, HEIGHT);
            for (Object entry : entrypoints(mod, "client")) ((ClientModInitializer) entry).onInitializeClient();
            if (svc) SvcHost.load(entrypoints(mod, "voicechat"));
        } catch (Exception e) {
            throw new IllegalStateException("could not load the mod", e);
        }
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(name)) return out;
        for (JsonElement e : all.getAsJsonArray(name)) {
            // Only plain class names are read: the adapter of an object entry and the
            // Class::member form that Fabric Loader accepts are not supported.
            String cls = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            out.add(Class.forName(cls).getDeclaredConstructor().newInstance());
        }
        return out;
    }

    /** Reads the mixin classes' annotations from their bytecode, as Mixin does. */
    private static void applyMixinConfig(String resource) throws IOException, ReflectiveOperationException {
        JsonObject config = readJson(resource);
        if (config == null) throw new IOException("mixin config " + resource + " not found");
        String pkg = config.get("package").getAsString();
        List<String> names = new ArrayList<>();
        for (String side : new String[]{"mixins", "client"}) {
            if (config.has(side)) config.getAsJsonArray(side).forEach(n -> names.add(n.getAsString()));
        }
        for (String name : names) {
            String cls = pkg + "." + name;
            ClassNode node = new ClassNode();
            try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(cls.replace('.', '/') + ".class")) {
                if (in == null) throw new IOException("mixin " + cls + " not found");
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            List<String> targets = new ArrayList<>();
            AnnotationNode mixin = annotation(node.invisibleAnnotations, node.visibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;");
            for (Object t : values(mixin, "value")) targets.add(((Type) t).getClassName());
            for (MethodNode m : node.methods) {
                AnnotationNode inject = annotation(m.invisibleAnnotations, m.visibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;");
                // Accessor targets are only noted here; the one accessor built by hand is in
                // handlerFor, and nothing is woven for any other target.
                if (annotation(m.invisibleAnnotations, m.visibleAnnotations, "Lorg/spongepowered/asm/mixin/gen/Accessor;") != null) ACCESSOR_TARGETS.addAll(targets);
                if (inject == null) continue;
                AnnotationNode at = (AnnotationNode) values(inject, "at").get(0);
                // Injectors at any other point than HEAD are skipped, unlike Mixin, which weaves
                // every injection point.
                if (!"HEAD".equals(values(at, "value").get(0))) continue;
                Method method = findMethod(Class.forName(cls), m.name);
                for (String target : targets) {
                    for (Object targetMethod : values(inject, "method")) {
                        INJECTORS.computeIfAbsent(target + "." + targetMethod, k -> new ArrayList<>()).add(method);
                    }
                }
            }
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String desc) {
        for (List<AnnotationNode> list : Arrays.asList(invisible, visible)) {
            if (list != null) for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        }
        return null;
    }

    private static List<?> values(AnnotationNode a, String key) {
        if (a == null || a.values == null) return List.of();
        for (int i = 0; i < a.values.size(); i += 2) {
            if (!key.equals(a.values.get(i))) continue;
            Object v = a.values.get(i + 1);
            if (v instanceof List<?> l) return l;
            // an enum value is stored as {descriptor, name}
            return v instanceof String[] e ? List.of(e[1]) : List.of(v);
        }
        return List.of();
    }

    private static Method findMethod(Class<?> cls, String name) throws NoSuchMethodException {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /**
     * Runs the HEAD injectors that the loaded mixin config declares for a method of a stand-in.
     * Returns the callback when one of them cancelled (set a return value), else null.
     */
    public static CallbackInfoReturnable<?> injectHead(Class<?> target, String method, Object self, Object... args) {
        List<Method> injectors = INJECTORS.get(target.getName() + "." + method);
        if (injectors == null) return null;
        for (Method injector : injectors) {
            // Every callback here is cancellable, unlike Mixin, where cancelling an injector not
            // declared cancellable throws.
            CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>(method, true);
            Object[] full = new Object[args.length + 1];
            System.arraycopy(args, 0, full, 0, args.length);
            full[args.length] = cir;
            try {
                Object mixin = MIXIN_INSTANCES.computeIfAbsent(injector.getDeclaringClass(), Launcher::instantiate);
                // The self argument is never passed, so the injector runs on one shared instance
                // of the mixin class, not on the target object as with Mixin.
                injector.invoke(mixin, full);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("injector " + injector + " failed", e);
            }
            if (cir.isCancelled()) return cir;
        }
        return null;
    }

    private static Object instantiate(Class<?> cls) {
        try {
            var ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A real GLFW window with a GL context, current on the client thread, as the game has. */
    private void openWindow() {
        if (!GLFW.glfwInit()) {
            log("[host] GLFW could not start; running without a window");
            return;
        }
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft (stand-in)", 0L, 0L);
        if (window != 0L) GLFW.glfwMakeContextCurrent(window);
        else log("[host] no GLFW window; mouse buttons read as up");
    }

    // --- the client loop --------------------------------------------------------

    private void loop(FutureTask<Void> started) {
        started.run();
        if (client == null) return;
        long next = System.nanoTime();
        while (running) {
            for (FutureTask<?> task; (task = commands.poll()) != null; ) task.run();
            client.runTasks();
            for (ClientTickEvents.EndTick tick : ClientTickEvents.END_CLIENT_TICK.listeners()) tick.onEndTick(client);
            client.method_1483().tick();
            // One frame is rendered per tick, whereas Minecraft renders frames apart from its 20
            // ticks a second.
            render();
            if (window != 0L) GLFW.glfwPollEvents();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                // A late tick restarts the schedule from now, so missed ticks are dropped, unlike
                // Minecraft, which runs up to ten ticks in one frame to catch up.
                next = System.nanoTime();
            }
        }
    }

    private void render() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 g = new class_332(image, client.method_1531());
        g.method_25294(0, 0, WIDTH, HEIGHT, client.field_1687 == null ? 0xFF1E1E1E : 0xFF5A7A9A);
        if (client.field_1687 != null && !client.field_1690.field_1842) {
            // HUD elements get null in place of the render tick counter that Fabric API hands
            // them.
            for (HudElement element : HudElementRegistry.elements()) element.render(g, null);
        }
        if (client.field_1755 != null) client.field_1755.method_25394(g, mouseX, mouseY, 0f);
        lastFrame = image;
        lastTexts = List.copyOf(g.texts);
    }

    /** Every 20 ms: one mic frame through the loaded voice mods; what they send goes to voice.wav. */
    private void voiceFrame() {
        try {
            short[] mic = new short[FRAME];
            if (micTone) {
                long t0 = System.nanoTime() / 1_000_000L * 48L;
                for (int i = 0; i < FRAME; i++) mic[i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (t0 + i) / 48000.0));
            }
            if (svc) {
                short[] sent = SvcHost.frame(mic.clone());
                if (sent != null) voiceOut.write(sent);
            }
            if (plasmo) {
                short[] sent = PlasmoHost.frame(mic.clone());
                if (sent != null) voiceOut.write(sent);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // --- commands ---------------------------------------------------------------

    /** Runs one command line and returns what it prints (empty for most commands). */
    public String run(String line) throws Exception {
        int hash = line.indexOf('#');
        String cmd = (hash >= 0 ? line.substring(0, hash) : line).trim();
        if (cmd.isEmpty()) return "";
        String[] a = cmd.split("\\s+");
        switch (a[0]) {
            case "wait" -> Thread.sleep(Long.parseLong(a[1]));
            case "tap" -> {
                onClient(() -> press(key(a[1])));
                Thread.sleep(120);
                onClient(() -> client.method_22683().heldKeys.remove(key(a[1])));
            }
            case "press" -> onClient(() -> press(key(a[1])));
            case "release" -> onClient(() -> client.method_22683().heldKeys.remove(key(a[1])));
            case "type" -> {
                String text = cmd.substring(4).trim();
                onClient(() -> {
                    if (client.field_1755 != null) for (char c : text.toCharArray()) client.field_1755.method_25400(c);
                });
            }
            case "click" -> {
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                class_11909 click = new class_11909(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button);
                onClient(() -> {
                    moveMouse(click);
                    if (client.field_1755 != null) client.field_1755.method_25402(click, false);
                });
                onClient(() -> {
                    if (client.field_1755 != null) client.field_1755.method_25406(click);
                });
            }
            case "drag" -> drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "scroll" -> onClient(() -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25401(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
                }
            });
            case "shot" -> {
                Path file = Path.of(a[1]).toAbsolutePath();
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                ImageIO.write(lastFrame, "png", file.toFile());
            }
            case "print" -> {
                StringBuilder out = new StringBuilder();
                List<class_332.DrawnText> texts = new ArrayList<>(lastTexts);
                texts.sort(Comparator.comparingInt(class_332.DrawnText::y).thenComparingInt(class_332.DrawnText::x));
                for (class_332.DrawnText t : texts) out.append(out.length() > 0 ? "\n" : "").append(t.text());
                return out.toString();
            }
            case "join" -> onClient(() -> join(handlerFor(new class_2535())));
            case "disconnect" -> onClient(() -> disconnect(false));
            case "transfer" -> onClient(() -> {
                disconnect(true);
                join(handlerFor(new class_2535()));
            });
            case "svc" -> {
                if (!svc) return "svc: Simple Voice Chat is not loaded (start with --svc)";
                SvcHost.command(a[1]);
            }
            case "plasmo" -> {
                if (!plasmo) return "plasmo: Plasmo Voice is not loaded (start with --plasmo)";
                PlasmoHost.command(a[1]);
            }
            case "mic" -> micTone = "tone".equals(a[1]);
            case "bind" -> {
                class_3675.class_306 key = class_3675.class_307.field_1668.method_1447(key(a[2]));
                boolean[] found = {false};
                // as the Controls screen does: the binding in the options' list takes the new key
                onClient(() -> {
                    for (class_304 binding : client.field_1690.field_1839) {
                        if (binding.method_1431().equals(a[1])) {
                            binding.method_1422(key);
                            found[0] = true;
                        }
                    }
                });
                if (!found[0]) return "bind: no key binding " + a[1];
            }
            case "quit" -> quit();
            default -> {
                return "unknown command: " + a[0];
            }
        }
        return "";
    }

    /** The strings drawn in the last frame, with their positions. */
    public List<class_332.DrawnText> texts() {
        return lastTexts;
    }

    public Path gameDir() {
        return gameDir;
    }

    private void onClient(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<>(action, null);
        commands.add(task);
        task.get();
    }

    private static int key(String name) {
        Integer code = class_3675.KEY_CODES.get(name.toUpperCase());
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        return code;
    }

    private void press(int code) {
        client.method_22683().heldKeys.add(code);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(new class_11908(code, 0, 0));
            return;
        }
        // F1 hides the HUD in game
        if (code == GLFW.GLFW_KEY_F1) client.field_1690.field_1842 = !client.field_1690.field_1842;
        for (class_304 binding : client.field_1690.field_1839) binding.onKeyPressed(code);
    }

    private void moveMouse(class_11909 click) {
        mouseX = (int) click.comp_4798();
        mouseY = (int) click.comp_4799();
    }

    private void drag(double x1, double y1, double x2, double y2) throws Exception {
        class_11909 down = new class_11909(x1, y1, 0);
        onClient(() -> {
            moveMouse(down);
            if (client.field_1755 != null) client.field_1755.method_25402(down, false);
        });
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            class_11909 at = new class_11909(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0);
            onClient(() -> {
                moveMouse(at);
                if (client.field_1755 != null) client.field_1755.method_25403(at, (x2 - x1) / steps, (y2 - y1) / steps);
            });
        }
        class_11909 up = new class_11909(x2, y2, 0);
        onClient(() -> {
            if (client.field_1755 != null) client.field_1755.method_25406(up);
        });
    }

    private void join(class_634 next) {
        handler = next;
        client.field_1687 = new class_638();
        // Join listeners get null in place of the packet sender that Fabric API passes.
        for (ClientPlayConnectionEvents.Join join : ClientPlayConnectionEvents.JOIN.listeners()) join.onPlayReady(next, null, client);
    }

    private void disconnect(boolean transfer) {
        if (handler == null) return;
        handler.setTransferring(transfer);
        for (ClientPlayConnectionEvents.Disconnect d : ClientPlayConnectionEvents.DISCONNECT.listeners()) d.onPlayDisconnect(handler, client);
        handler = null;
        client.field_1687 = null;
    }

    public void quit() {
        if (!running) return;
        running = false;
        voiceClock.shutdownNow();
        if (client != null) client.method_1483().shutdown();
    }

    /**
     * The play network handler; where the mixin config declares the accessor it implements it over
     * the connection and transfer fields, as Mixin would weave it.
     */
    private static class_634 handlerFor(class_2535 connection) {
        // Only an accessor declared on class_8673 is stood in for; otherwise the plain handler is
        // returned and casting it to the accessor fails.
        return ACCESSOR_TARGETS.contains("net.minecraft.class_8673") ? new Handler(connection) : new class_634(connection);
    }

    private static final class Handler extends class_634 implements ClientCommonConnectionAccessor {
        Handler(class_2535 connection) {
            super(connection);
        }

        @Override
        public class_2535 easysoundboard$connection() {
            return field_45589;
        }

        @Override
        public boolean easysoundboard$isTransferring() {
            return field_51516;
        }
    }

    // --- output -----------------------------------------------------------------

    /** A 48 kHz mono 16-bit WAV file whose header is kept valid after every write. */
    public static final class WavSink {
        private final RandomAccessFile file;
        private long samples;

        public WavSink(Path path) throws IOException {
            Files.deleteIfExists(path);
            file = new RandomAccessFile(path.toFile(), "rw");
            file.write(new byte[44]);
            header();
        }

        public synchronized void write(float[] mix) {
            short[] s = new short[mix.length];
            for (int i = 0; i < mix.length; i++) s[i] = (short) Math.max(-32768, Math.min(32767, Math.round(mix[i] * 32767f)));
            write(s);
        }

        public synchronized void write(short[] pcm) {
            byte[] b = new byte[pcm.length * 2];
            for (int i = 0; i < pcm.length; i++) {
                b[2 * i] = (byte) pcm[i];
                b[2 * i + 1] = (byte) (pcm[i] >> 8);
            }
            try {
                file.seek(44 + samples * 2);
                file.write(b);
                samples += pcm.length;
                header();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void header() throws IOException {
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + samples * 2));
            h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
            h.putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16);
            h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) (samples * 2));
            file.seek(0);
            file.write(h.array());
        }
    }
}
