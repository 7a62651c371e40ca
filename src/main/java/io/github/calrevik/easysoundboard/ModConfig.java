/*
 * Keeps every user setting in one shared instance, which Gson reads from and writes to
 * easysoundboard/config.json in the game folder. load replaces the instance with the parsed file
 * when it can, then clamps and repairs it. save writes whatever the instance holds at that moment.
 * Callers change the public fields through get(); of the methods here, only setWheelSlot saves by
 * itself.
 */
package io.github.calrevik.easysoundboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.calrevik.easysoundboard.sound.FxPreset;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 设置中心单例，持久化为游戏目录下的 easysoundboard/config.json。
 */
public final class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults, so get() returns a usable object even before load runs or when the file
     * is missing.
     */
    private static ModConfig instance = new ModConfig();

    // ===== 界面 =====
    public String preset = "dark";        // dark / light / neon / custom
    public boolean gradient = true;       // 主题风格:渐变 / 纯色
    public int bgTop = 0xFF121218;     // 背景渐变顶
    public int bgBottom = 0xFF1A1A2E;  // 背景渐变底
    public int accent = 0xFF4FC3F7;    // 强调色
    public int text = 0xFFFFFFFF;
    public double opacity = 0.92;      // 背景不透明度 0.3~1
    public boolean solidWidgets = false; // 按钮用纯色

    // ===== 机制 =====
    public boolean hudEnabled = true;     // HUD 开关
    public boolean hearSelf = true;       // 本地回听
    public double localVolume = 1.0;      // 本地回听音量 0~2
    public double voiceVolume = 1.0;      // 人声音量 0~2
    public boolean muteMicWhilePlaying = false; // 播放时静音麦克风

    // ===== 播放模式 =====
    public boolean singleSound = false;   // 串行（只播一个）
    public boolean loop = false;         // 循环当前
    public boolean shuffle = false;      // 随机连播（关=顺序连播）
    public boolean autoplay = false;

    // ===== 播放控制键（无界面热键：上一/播放/暂停/停止/下一；-1 未绑定）=====
    public int keyPrev = -1;
    public int keyPlay = -1;
    public int keyPause = -1;
    public int keyStop = -1;
    public int keyNext = -1;

    // ===== 视觉效果 =====
    public boolean wave = false;
    public List<Integer> waveColors = new ArrayList<>();   // 波形色条
    public List<FxPreset> fxPresets = new ArrayList<>();   // 特效预设库

    // ===== 主题预设库 =====
    public List<ThemePreset> themes = new ArrayList<>();

    // ===== Idol 立绘：功能开关 + 当前图层(多层) + 场景库 =====
    public boolean idolEnabled = true;       // 功能开关
    public List<IdolLayer> idolScene = new ArrayList<>();   // 当前图层
    public List<IdolScene> idolScenes = new ArrayList<>();  // 场景库

    // ===== 轮盘 =====
    public static final int WHEEL_SLOTS = 8;
    public static final int WHEEL_PAGES = 4;
    /**
     * The key joins page and slot with a dot, so page 2, slot 5 is "2.5".
     */
    public Map<String, String> wheel = new HashMap<>();  // key "page.slot" -> soundId

    /** 取某页某槽的音效 id（未设为空串）。 */
    public String wheelSlot(int page, int slot) {
        String id = wheel.get(page + "." + slot);
        return id == null ? "" : id;
    }

    public void setWheelSlot(int page, int slot, String soundId) {
        // A null or empty id clears the slot, and every change is written to disk at once.
        if (soundId == null || soundId.isEmpty()) {
            wheel.remove(page + "." + slot);
        } else {
            wheel.put(page + "." + slot, soundId);
        }
        save();
    }

    public static ModConfig get() {
        return instance;
    }

    public static Path baseDir() {
        return FabricLoader.getInstance().getGameDir().resolve("easysoundboard");
    }

    private static Path file() {
        return baseDir().resolve("config.json");
    }

    public static void load() {
        try {
            if (Files.isRegularFile(file())) {
                // Gson builds the object through its no-argument constructor, so keys missing from
                // the file keep the defaults above. Keys present as null set the field to null,
                // and clampAll repairs those.
                ModConfig read = GSON.fromJson(Files.readString(file()), ModConfig.class);
                // An empty file parses to null, and the current instance is then kept.
                if (read != null) {
                    instance = read;
                }
            }
        } catch (Exception e) {
            EasySoundboardClient.LOGGER.warn("Could not read config.json, using defaults", e);
        }
        // Runs on every path, so default values and file values pass through the same ranges.
        instance.clampAll();
    }

    public static void save() {
        try {
            Files.createDirectories(baseDir());
            Files.writeString(file(), GSON.toJson(instance));
        } catch (IOException e) {
            EasySoundboardClient.LOGGER.warn("Could not save config.json", e);
        }
    }

    /**
     * Brings opacity into 0.3 to 1 and both volumes into 0 to 2, and replaces null collections
     * with empty ones. It drops effect presets, themes and scenes that are null or have blank
     * names. It clamps every idol layer, including the layers inside saved scenes.
     */
    private void clampAll() {
        opacity = Math.max(0.3, Math.min(1.0, opacity));
        localVolume = Math.max(0.0, Math.min(2.0, localVolume));
        voiceVolume = Math.max(0.0, Math.min(2.0, voiceVolume));
        if (wheel == null) {
            wheel = new HashMap<>();
        }
        if (waveColors == null) {
            waveColors = new ArrayList<>();
        }
        if (fxPresets == null) {
            fxPresets = new ArrayList<>();
        }
        fxPresets.removeIf(p -> p == null || p.name == null || p.name.isBlank());
        if (themes == null) {
            themes = new ArrayList<>();
        }
        themes.removeIf(t -> t == null || t.name == null || t.name.isBlank());
        if (idolScene == null) {
            idolScene = new ArrayList<>();
        }
        idolScene.removeIf(l -> l == null);
        idolScene.forEach(IdolLayer::clamp);
        if (idolScenes == null) {
            idolScenes = new ArrayList<>();
        }
        idolScenes.removeIf(s -> s == null || s.name == null || s.name.isBlank());
        for (IdolScene s : idolScenes) {
            if (s.layers == null) {
                s.layers = new ArrayList<>();
            }
            s.layers.removeIf(l -> l == null);
            s.layers.forEach(IdolLayer::clamp);
        }
    }

    /** 应用内置预设（会覆盖 4 个颜色 + preset 名）。 */
    public void applyPreset(String name) {
        // name must not be null, because switching on a null String throws. Any other name, such
        // as custom, falls through to dark and is stored as "dark".
        switch (name) {
            case "light" -> {
                bgTop = 0xFFF2F2F7; bgBottom = 0xFFD8D8E6;
                accent = 0xFF2266CC; text = 0xFF14141A;
            }
            case "neon" -> {
                bgTop = 0xFF0A0A12; bgBottom = 0xFF16163A;
                accent = 0xFF00FFAA; text = 0xFFEEFFF8;
            }
            default -> {
                name = "dark";
                bgTop = 0xFF121218; bgBottom = 0xFF1A1A2E;
                accent = 0xFF4FC3F7; text = 0xFFFFFFFF;
            }
        }
        // Only the four colours and the name change here; gradient, opacity and the other settings
        // stay as they are, and nothing is saved.
        preset = name;
    }
}
