/*
 * Stores the look settings of ModConfig under a name and writes them back. fromConfig copies the
 * current values into a new preset, and applyTo copies a preset's values onto a config.
 */
package io.github.calrevik.easysoundboard;

import java.util.ArrayList;
import java.util.List;

/** 一份主题预设：命名保存的界面皮肤 + 背景（含渐变风格/不透明度/强调/文字/纯色按钮/波形开关与色条）。 */
public final class ThemePreset {
    public String name = "";
    public String preset = "custom";
    public boolean gradient = true;
    public int bgTop = 0xFF121218;
    public int bgBottom = 0xFF1A1A2E;
    public int accent = 0xFF4FC3F7;
    public int text = 0xFFFFFFFF;
    public double opacity = 0.92;
    public boolean solidWidgets = false;
    public boolean wave = false;
    public List<Integer> waveColors = new ArrayList<>();

    /** 由当前皮肤 + 背景快照出预设。 */
    public static ThemePreset fromConfig(String name, ModConfig c) {
        ThemePreset t = new ThemePreset();
        t.name = name;
        t.preset = c.preset;
        t.gradient = c.gradient;
        t.bgTop = c.bgTop;
        t.bgBottom = c.bgBottom;
        t.accent = c.accent;
        t.text = c.text;
        t.opacity = c.opacity;
        t.solidWidgets = c.solidWidgets;
        t.wave = c.wave;
        // Copies into a fresh list, so later edits to the config's colour list don't change the
        // stored preset; a null list becomes empty.
        t.waveColors = new ArrayList<>(c.waveColors == null ? List.of() : c.waveColors);
        return t;
    }

    /** 把预设皮肤 + 背景写回当前配置（不保存）。 */
    public void applyTo(ModConfig c) {
        // A preset whose mode name is null is applied as "custom".
        c.preset = preset == null ? "custom" : preset;
        c.gradient = gradient;
        c.bgTop = bgTop;
        c.bgBottom = bgBottom;
        c.accent = accent;
        c.text = text;
        // Values are written as stored, without the range check that load applies, and the caller
        // decides when to save.
        c.opacity = opacity;
        c.solidWidgets = solidWidgets;
        c.wave = wave;
        c.waveColors = new ArrayList<>(waveColors == null ? List.of() : waveColors);
    }
}
