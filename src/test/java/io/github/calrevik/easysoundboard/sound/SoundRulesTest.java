/*
 * Tests SoundEntry, SoundMeta and FxPreset as plain objects, with no library or files. EACH_FX
 * gives one non-neutral setting for every effect. Each setting is checked to make hasFx true, show
 * a badge, change renderSignature and survive copy, and resetFx must undo it. Separate cases cover
 * how the trim is clamped to the probed length, the badge text and what a preset carries over.
 */
package io.github.calrevik.easysoundboard.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** Rules of SoundEntry's segment, SoundMeta's FX bookkeeping and FxPreset's copying. */
class SoundRulesTest {
    /** One non-neutral value per FX field. */
    static final List<Consumer<SoundMeta>> EACH_FX = List.of(m -> m.speed = 1.5f, m -> m.pitchSemi = -2,
            m -> m.bassDb = 3, m -> m.trebleDb = -4, m -> m.reverb = 0.5f, m -> m.echo = 0.25f,
            m -> m.distortion = 0.1f, m -> m.gain = 0.5f, m -> m.boostDb = 6, m -> m.ringMod = 0.3f,
            m -> m.filter = -0.4f, m -> m.vibrato = 0.2f, m -> m.fadeMs = 500, m -> m.reverse = true,
            m -> m.normalize = true);

    @Test
    void segmentIsClampedToTheProbedLength() {
        // No trim and no known length give an end of 0.
        SoundEntry e = new SoundEntry("a.wav", Path.of("a.wav"), new SoundMeta());
        assertEquals(0, e.segmentEnd());
        e.meta.trimStart = 4000;
        e.meta.trimEnd = 5000;
        // unknown length: the trim as set
        assertEquals(5000, e.segmentEnd());
        assertEquals(4000, e.segmentStart());
        // With a known length, the end is capped at 3000 and the start is capped at the end.
        e.durationMs = 3000;
        assertEquals(3000, e.segmentEnd());
        assertEquals(3000, e.segmentStart());
        // A negative end means the full length; a negative start is raised to 0.
        e.meta.trimEnd = -1;
        e.meta.trimStart = -5;
        assertEquals(3000, e.segmentEnd());
        assertEquals(0, e.segmentStart());
    }

    @Test
    void everyFxFieldCountsShowsABadgeChangesTheSignatureAndResets() {
        // Baseline signature of a fresh SoundMeta, compared against after each change and reset.
        String neutral = new SoundMeta().renderSignature();
        for (Consumer<SoundMeta> set : EACH_FX) {
            SoundMeta m = new SoundMeta();
            set.accept(m);
            assertTrue(m.hasFx() && !m.isDefault() && !m.fxBadges().isEmpty(), m.renderSignature());
            assertNotEquals(neutral, m.renderSignature());
            // The copy must carry every FX field, or its signature would differ.
            assertEquals(m.renderSignature(), m.copy().renderSignature());
            m.resetFx();
            assertTrue(!m.hasFx() && m.isDefault() && m.fxBadges().isEmpty(), m.renderSignature());
            assertEquals(neutral, m.renderSignature());
        }
        // slider rounding and negative one-sided amounts are neutral; trim is not FX but renders
        SoundMeta m = new SoundMeta();
        // 1.0004 counts as speed 1, negative reverb and boost count as off, and hotkey 0 is not
        // FX.
        m.speed = 1.0004f;
        m.reverb = -0.5f;
        m.boostDb = -3;
        m.hotkey = 0;
        assertTrue(!m.hasFx() && m.isDefault(), m.fxBadges());
        m.speed = 1f;
        m.reverb = 0;
        m.boostDb = 0;
        // Favorite and hotkey leave the signature unchanged; a trim end changes it without
        // counting as FX.
        m.favorite = true;
        m.hotkey = 65;
        assertEquals(neutral, m.renderSignature());
        m.trimEnd = 900;
        assertFalse(m.hasFx());
        assertNotEquals(neutral, m.renderSignature());
    }

    @Test
    void badgesFormatSignsAndDecimals() {
        SoundMeta m = new SoundMeta();
        m.speed = 1.3f;
        m.pitchSemi = -3;
        m.filter = -0.5f;
        m.gain = 0.5f;
        m.fadeMs = 1500;
        // Speed 1.3, pitch -3, filter -0.5, gain 0.5 and 1500 ms fade, each as its badge in fixed
        // order, separated by spaces.
        assertEquals("\u00d71.3 \u266a-3 Filt-50% Vol 50% Fade 1.5s", m.fxBadges());
    }

    @Test
    void presetsCarryEveryFxFieldAndNothingElse() {
        SoundMeta src = new SoundMeta();
        EACH_FX.forEach(set -> set.accept(src));
        SoundMeta dst = new SoundMeta();
        dst.trimStart = 100;
        dst.favorite = true;
        dst.hotkey = 70;
        FxPreset.fromMeta("All", src).applyTo(dst);
        // dst kept its own trimStart, so src is given the same value before comparing signatures.
        src.trimStart = 100;
        assertEquals(src.renderSignature(), dst.renderSignature());
        assertTrue(dst.favorite && dst.hotkey == 70);
        // a built-in switches off effects it does not set
        FxPreset.BUILTINS[0].applyTo(dst);
        assertEquals("\u00d71.3 Treb+2", dst.fxBadges());
    }
}
