/*
 * Sets up the client side of the soundboard: loads config and the sound library, prepares the idol
 * folder, voice integration and HUD, then hooks key bindings, a tick handler and connection
 * events. At the end of every client tick it handles the panel, wheel and stop-all bindings and
 * runs the mixer's cleanup and local monitors. Only while no screen is open does it also poll
 * sound hotkeys and transport keys. Polling is edge-triggered through the held-key sets, so
 * holding a key fires its action once.
 */
package io.github.calrevik.easysoundboard;

import io.github.calrevik.easysoundboard.gui.IdolManager;
import io.github.calrevik.easysoundboard.gui.SoundboardScreen;
import io.github.calrevik.easysoundboard.gui.WheelScreen;
import io.github.calrevik.easysoundboard.hud.SoundHud;
import io.github.calrevik.easysoundboard.integration.PlasmoIntegration;
import io.github.calrevik.easysoundboard.mixin.ClientCommonConnectionAccessor;
import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundEntry;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2535;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasySoundboardClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("easysoundboard");

    // 按住中的音效热键：按下时只触发一次
    private static final Set<Integer> HELD_KEYS = new HashSet<>();
    // 播放控制键同理
    private static final Set<Integer> HELD_TRANSPORT = new HashSet<>();
    // 上一次加入的连接：用来区分同一连接的再次加入与新连接
    // （弱引用：不阻止旧连接被回收）
    private static WeakReference<class_2535> lastConnection;
    // 上次断开是否为跨服转移，由下一次加入继承
    private static boolean transferPending;

    @Override
    public void onInitializeClient() {
        // Config loads first so that ModConfig.get() already holds the saved values for everything
        // set up after it.
        ModConfig.load();
        SoundLibrary.init();
        IdolManager.ensureDir();
        PlasmoIntegration.tryInit(); // Plasmo Voice 联动
        SoundHud.register();
        registerKeybindsAndTick();
        registerConnectionEvents();
        LOGGER.info("Easy Soundboard loaded ({} sounds).", SoundLibrary.all().size());
    }

    /**
     * 连接生命周期：
     * - 加入：既不是上次的同一连接、也不是跨服转移后的加入 → 暂停所有声音；
     * - 断开：若为跨服转移(transferring)则记下，留给随后的加入继承。
     */
    private static void registerConnectionEvents() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            class_2535 conn = ((ClientCommonConnectionAccessor) handler).easysoundboard$connection();
            // Compares identity against the weakly held previous connection; once that connection
            // has been collected, the reference yields null and the join counts as a different
            // connection.
            boolean sameConnection = lastConnection != null && lastConnection.get() == conn;
            // Example: a transfer disconnect sets transferPending, so the join that follows on a
            // new connection is not fresh and playback continues, while a plain join to a new
            // server pauses everything.
            boolean freshJoin = !sameConnection && !transferPending;
            lastConnection = new WeakReference<>(conn);
            // The transfer flag covers only the single join that follows it.
            transferPending = false;
            if (freshJoin) {
                Mixer.pauseAll(); // 新连接 → 暂停全部
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            if (((ClientCommonConnectionAccessor) handler).easysoundboard$isTransferring()) {
                transferPending = true;
            }
        });
    }

    private static void registerKeybindsAndTick() {
        class_304 openPanel = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.easysoundboard.open_panel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, class_304.class_11900.field_62556));
        class_304 openWheel = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.easysoundboard.open_wheel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_U, class_304.class_11900.field_62556));
        class_304 stopAll = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.easysoundboard.stop_all", class_3675.class_307.field_1668, -1, class_304.class_11900.field_62556));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openPanel.method_1436()) {
                // Passes the screen that is open right now, possibly null, to the panel.
                client.method_1507(new SoundboardScreen(client.field_1755));
            }
            while (openWheel.method_1436()) {
                client.method_1507(new WheelScreen());
            }
            while (stopAll.method_1436()) {
                Mixer.stopAll();
            }
            Mixer.tickCleanup();
            Mixer.tickLocalMonitors();
            // 无界面时检查音效热键 + 播放控制键
            if (client.field_1755 == null) {
                tickHotkeys(client);
                tickTransport(client);
            }
        });
    }

    /** 读播放控制键：未绑定（&lt;=0）跳过；按下时只触发一次。 */
    private static void tickTransport(class_310 client) {
        ModConfig cfg = ModConfig.get();
        // Keys are checked in the order prev, play, pause, stop, next. If two actions share one
        // code, only the first in that order fires, because the later ones find the code already
        // held.
        tickTransportKey(client, cfg.keyPrev, () -> SoundboardScreen.transportSkip(-1));
        tickTransportKey(client, cfg.keyPlay, SoundboardScreen::transportPlay);
        tickTransportKey(client, cfg.keyPause, SoundboardScreen::transportPause);
        tickTransportKey(client, cfg.keyStop, SoundboardScreen::transportStop);
        tickTransportKey(client, cfg.keyNext, () -> SoundboardScreen.transportSkip(1));
    }

    private static void tickTransportKey(class_310 client, int code, Runnable action) {
        // -1 marks an unbound key, so an unbound key is never polled.
        if (code <= 0) {
            return;
        }
        if (Binds.isDown(client, code)) {
            // add returns true only on the tick the key goes from up to down, which gives one
            // action per press.
            if (HELD_TRANSPORT.add(code)) {
                action.run();
            }
        } else {
            HELD_TRANSPORT.remove(code);
        }
    }

    /** 扫描所有已绑定的音效：本键按下时启动该音效（按住只触发一次）。 */
    private static void tickHotkeys(class_310 client) {
        Map<String, Integer> hotkeys = SoundLibrary.hotkeys();
        if (hotkeys.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Integer> hk : hotkeys.entrySet()) {
            int code = hk.getValue();
            if (Binds.isDown(client, code)) {
                // Sounds bound to the same code share one held entry, so a press plays only the
                // first such sound met in map iteration.
                if (HELD_KEYS.add(code)) {
                    SoundEntry entry = SoundLibrary.byId(hk.getKey());
                    if (entry != null) {
                        Mixer.play(entry);
                    }
                }
            } else {
                HELD_KEYS.remove(code);
            }
        }
    }
}
