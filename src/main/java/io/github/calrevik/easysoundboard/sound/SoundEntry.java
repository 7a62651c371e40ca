package io.github.calrevik.easysoundboard.sound;

import java.nio.file.Path;

/**
 * One physical sound file plus its {@link SoundMeta}. The display name is the file name (without
 * extension). Meta is persisted to {@code sounds.json} by the library, not by the entry itself.
 * The id is the path relative to the sounds folder with '/' as separator, so folders work too.
 */
public final class SoundEntry {
    public final String id;
    public final Path file;
    public final String name;
    /** Full length in ms, or -1 until the background probe has read it. */
    public volatile long durationMs = -1;
    public final SoundMeta meta;

    SoundEntry(String id, Path file, SoundMeta meta) {
        this.id = id;
        this.file = file;
        this.meta = meta;
        String base = file.getFileName().toString();
        int dot = base.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole. "horn.mp3" becomes "horn", while ".wav" stays
        // ".wav".
        this.name = dot > 0 ? base.substring(0, dot) : base;
    }

    /** End of the part that plays: the trim end if set, otherwise the full length. */
    public long segmentEnd() {
        long dur = durationMs;
        // While the duration is unknown (-1), trimEnd is taken as is. Once probed it is capped:
        // trimEnd 5000 with duration 3000 gives 3000.
        if (meta.trimEnd >= 0) return dur < 0 ? meta.trimEnd : Math.min(meta.trimEnd, dur);
        // 0, not -1, while the probe is pending and no trim end is set.
        return Math.max(dur, 0);
    }

    /** Start of the part that plays: the trim start, but never after the end. */
    public long segmentStart() {
        // Clamped into [0, end]: trimStart 4000 with end 3000 gives 3000, an empty segment.
        return Math.max(0, Math.min(meta.trimStart, segmentEnd()));
    }
}
