package io.github.calrevik.easysoundboard.sound;

import java.util.function.Consumer;

/**
 * A named, reusable effects configuration. Unlike {@link SoundMeta} it carries only the
 * FX fields, no trim, favorite or hotkey.
 */
public final class FxPreset {
    public String name = "";

    // Effects-only fields; applying a preset overwrites every one of them, so a neutral
    // value here switches that effect off.
    public float speed = 1f;
    public float pitchSemi = 0f;
    public float bassDb = 0f;
    public float trebleDb = 0f;
    public float reverb = 0f;
    public float echo = 0f;
    public float distortion = 0f;
    public float gain = 1f;        // 1 = untouched
    public float boostDb = 0f;
    public float ringMod = 0f;
    public float filter = 0f;
    public float vibrato = 0f;
    public float fadeMs = 0f;
    public boolean reverse = false;
    public boolean normalize = false;

    /** Translation keys of the built-in presets, in the same order as {@link #BUILTINS}. */
    public static final String[] BUILTIN_KEYS = {
            "screen.easysoundboard.preset.nightcore",
            "screen.easysoundboard.preset.slowed",
            "screen.easysoundboard.preset.earrape",
            "screen.easysoundboard.preset.radio",
            "screen.easysoundboard.preset.robot",
            "screen.easysoundboard.preset.cave",
    };

    /**
     * Same order as BUILTIN_KEYS: index i here is labelled by BUILTIN_KEYS[i]. Fields a preset
     * leaves unset stay neutral, so applying Nightcore also clears any reverb or pitch already
     * set.
     */
    public static final FxPreset[] BUILTINS = {
        // Nightcore
        build(p -> { p.speed = 1.3f; p.trebleDb = 2f; }),
        // Slowed & reverb
        build(p -> { p.speed = 0.8f; p.reverb = 0.35f; p.bassDb = 3f; }),
        // Earrape
        build(p -> { p.boostDb = 18f; p.distortion = 0.6f; p.bassDb = 6f; }),
        // Radio
        build(p -> { p.filter = 0.55f; p.trebleDb = 4f; p.distortion = 0.15f; }),
        // Robot
        build(p -> { p.ringMod = 0.9f; p.distortion = 0.2f; }),
        // Cave
        build(p -> { p.reverb = 0.75f; p.echo = 0.25f; p.bassDb = 2f; }),
    };

    /**
     * Starts from the neutral field defaults, so each builtin only sets the effects it changes.
     */
    private static FxPreset build(Consumer<FxPreset> fill) {
        FxPreset p = new FxPreset();
        fill.accept(p);
        return p;
    }

    /** Creates a preset holding the FX fields of {@code m} under the given name. */
    public static FxPreset fromMeta(String name, SoundMeta m) {
        // The source's trim, favorite and hotkey are not read. The name is stored as given.
        FxPreset p = new FxPreset();
        p.name = name;
        p.speed = m.speed;
        p.pitchSemi = m.pitchSemi;
        p.bassDb = m.bassDb;
        p.trebleDb = m.trebleDb;
        p.reverb = m.reverb;
        p.echo = m.echo;
        p.distortion = m.distortion;
        p.gain = m.gain;
        p.boostDb = m.boostDb;
        p.ringMod = m.ringMod;
        p.filter = m.filter;
        p.vibrato = m.vibrato;
        p.fadeMs = m.fadeMs;
        p.reverse = m.reverse;
        p.normalize = m.normalize;
        return p;
    }

    /** Copies every FX field onto {@code m}, overwriting any existing value. */
    public void applyTo(SoundMeta m) {
        // Every FX field is written, including neutral ones. A new FX field has to be added here,
        // in fromMeta and in SoundMeta's resetFx, hasFx, renderSignature and copy.
        m.speed = speed;
        m.pitchSemi = pitchSemi;
        m.bassDb = bassDb;
        m.trebleDb = trebleDb;
        m.reverb = reverb;
        m.echo = echo;
        m.distortion = distortion;
        m.gain = gain;
        m.boostDb = boostDb;
        m.ringMod = ringMod;
        m.filter = filter;
        m.vibrato = vibrato;
        m.fadeMs = fadeMs;
        m.reverse = reverse;
        m.normalize = normalize;
    }
}
