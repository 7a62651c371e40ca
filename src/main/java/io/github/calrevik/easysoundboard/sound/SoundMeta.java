package io.github.calrevik.easysoundboard.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Per-sound metadata, persisted by id in {@code sounds.json}. Gson (de)serializes directly
 * via fields — this class is the data format, so its defaults matter.
 */
public final class SoundMeta {
    /**
     * Gson uses the no-arg constructor, so fields missing from an older sounds.json keep these
     * initializers.
     */
    public boolean favorite;
    /** Key code for the hotkey; -1 = none. Each code only once per library. */
    public int hotkey = -1;
    /** Trim points in milliseconds; -1 end means "until the end of the file". */
    public long trimStart = 0;
    public long trimEnd = -1;

    // FX — all neutral by default.
    public float speed = 1f;        // ×     playback speed
    public float pitchSemi = 0f;    // ♪     pitch in semitones
    public float bassDb = 0f;       // Bass  bass shelf
    public float trebleDb = 0f;     // Treb  treble shelf
    public float reverb = 0f;       // Rev   reverb (0–1)
    public float echo = 0f;         // Echo  echo (0–1)
    public float distortion = 0f;   // Dist  distortion (0–1)
    public float gain = 1f;         // Vol   volume of the sound (1 = untouched)
    public float boostDb = 0f;      // Boost extra gain in dB
    public float ringMod = 0f;      // Robo  robot/ring-mod character (0–1)
    public float filter = 0f;       // Filt  signed filter amount
    public float vibrato = 0f;      // Vibr  pitch wobble (0–1)

    public float fadeMs = 0f;       // Fade  fade length (ms)
    public boolean normalize = false; // Norm  loudness normalization
    public boolean reverse = false;   // ⏪    play reversed

    /** True if a trim other than the full file is set. */
    public boolean hasTrim(long durationMs) {
        // An end trim counts only once the duration is known: trimEnd 3000 of 5000 is a trim, 5000
        // of 5000 is not.
        return trimStart > 0 || (trimEnd >= 0 && durationMs > 0 && trimEnd < durationMs);
    }

    /** True if any FX slider is set to non-neutral. */
    public boolean hasFx() {
        // Small tolerances make slider rounding count as neutral. Reverb, echo, distortion,
        // ringMod, vibrato and boostDb count only when positive.
        return Math.abs(speed - 1f) > 0.001f || Math.abs(pitchSemi) > 0.01f
                || Math.abs(bassDb) > 0.01f || Math.abs(trebleDb) > 0.01f
                || reverb > 0.005f || echo > 0.005f || distortion > 0.005f
                || Math.abs(gain - 1f) > 0.001f || boostDb > 0.01f
                || ringMod > 0.005f || Math.abs(filter) > 0.01f || vibrato > 0.005f
                || fadeMs >= 1f || normalize || reverse;
    }

    public boolean isDefault() {
        // Decides which entries save() writes, so it must agree with the field initializers.
        // hotkey 0 also counts as none.
        return !favorite && hotkey <= 0 && trimStart <= 0 && trimEnd < 0 && !hasFx();
    }

    /** Resets all FX sliders to neutral (trim/favorite/hotkey stay alone). */
    public void resetFx() {
        // Must mirror the FX field initializers exactly, or a reset sound would still count as
        // having FX.
        speed = 1f; pitchSemi = 0f; bassDb = 0f; trebleDb = 0f; reverb = 0f;
        echo = 0f; distortion = 0f; gain = 1f; boostDb = 0f;
        ringMod = 0f; filter = 0f; vibrato = 0f; fadeMs = 0f; normalize = false; reverse = false;
    }

    /** Compact summary badges of all non-neutral FX, for the library list. */
    public String fxBadges() {
        List<String> parts = new ArrayList<>();
        // Thresholds match hasFx, so the result is empty exactly when hasFx() is false.
        if (Math.abs(speed - 1f) > 0.001f) parts.add("×" + trimNum(speed));
        if (Math.abs(pitchSemi) > 0.01f) parts.add("♪" + (pitchSemi > 0 ? "+" : "") + Math.round(pitchSemi));
        if (reverse) parts.add("⏪");
        if (Math.abs(bassDb) > 0.01f) parts.add("Bass" + (bassDb > 0 ? "+" : "") + Math.round(bassDb));
        if (Math.abs(trebleDb) > 0.01f) parts.add("Treb" + (trebleDb > 0 ? "+" : "") + Math.round(trebleDb));
        if (reverb > 0.005f) parts.add("Rev " + Math.round(reverb * 100) + "%");
        if (echo > 0.005f) parts.add("Echo " + Math.round(echo * 100) + "%");
        if (distortion > 0.005f) parts.add("Dist " + Math.round(distortion * 100) + "%");
        if (ringMod > 0.005f) parts.add("Robo " + Math.round(ringMod * 100) + "%");
        if (Math.abs(filter) > 0.01f) parts.add("Filt" + (filter > 0 ? "+" : "") + Math.round(filter * 100) + "%");
        if (vibrato > 0.005f) parts.add("Vibr " + Math.round(vibrato * 100) + "%");
        if (Math.abs(gain - 1f) > 0.001f) parts.add("Vol " + Math.round(gain * 100) + "%");
        if (boostDb > 0.01f) parts.add("Boost+" + Math.round(boostDb));
        if (normalize) parts.add("Norm");
        // fadeMs 1500 shows as "Fade 1.5s".
        if (fadeMs >= 1f) parts.add("Fade " + trimNum(fadeMs / 1000f) + "s");
        return String.join(" ", parts);
    }

    /** Deterministic signature of all render parameters — changes whenever one of them changes. */
    public String renderSignature() {
        // Uses the exact float text, so even a change below hasFx's tolerance changes the
        // signature. Favorite and hotkey are left out because they do not affect rendering.
        return trimStart + "|" + trimEnd + "|" + speed + "|" + pitchSemi + "|" + bassDb + "|"
                + trebleDb + "|" + reverb + "|" + echo + "|" + distortion + "|" + gain
                + "|" + boostDb + "|" + ringMod + "|" + filter + "|" + vibrato + "|"
                + fadeMs + "|" + normalize + "|" + reverse;
    }

    private static String trimNum(float v) {
        // Locale.ROOT keeps '.' as the separator. Trailing zeros and then the dot are cut: 1.30
        // gives "1.3", 2.00 gives "2", 10.00 gives "10".
        String s = String.format(Locale.ROOT, "%.2f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** Copy of all fields. */
    public SoundMeta copy() {
        // Includes trim, favorite and hotkey, unlike FxPreset.
        SoundMeta c = new SoundMeta();
        c.favorite = favorite;
        c.hotkey = hotkey;
        c.trimStart = trimStart;
        c.trimEnd = trimEnd;
        c.speed = speed; c.pitchSemi = pitchSemi; c.bassDb = bassDb; c.trebleDb = trebleDb;
        c.reverb = reverb; c.echo = echo; c.distortion = distortion; c.gain = gain;
        c.boostDb = boostDb; c.ringMod = ringMod; c.filter = filter; c.vibrato = vibrato;
        c.fadeMs = fadeMs; c.normalize = normalize; c.reverse = reverse;
        return c;
    }
}
