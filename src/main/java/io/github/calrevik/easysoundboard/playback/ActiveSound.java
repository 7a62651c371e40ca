package io.github.calrevik.easysoundboard.playback;

import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.audio.AudioDecoder;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.util.UUID;

/** One in-progress sound: shared PCM cursor used by both local and voice playback. */
public final class ActiveSound {

    public final UUID uuid = UUID.randomUUID();
    public final String soundId;   // empty for one-off previews
    public final String name;
    /**
     * Replaced wholesale by replaceRendered, so readers copy the reference to a local before
     * indexing.
     */
    volatile short[] pcm;          // 48 kHz mono
    public final boolean toVoice;
    public final boolean toLocal;

    volatile long startedAt = System.currentTimeMillis();
    volatile int voiceCursor;
    volatile int localCursor;
    volatile boolean stopped;
    private volatile boolean paused;
    private volatile long pausedAt;
    /**
     * Bumped on every reposition. Streams opened for an older epoch return -1, so only one engine
     * stream reads localCursor.
     */
    volatile int localEpoch;

    private volatile long lastVoiceReadAt = System.currentTimeMillis();
    volatile long localStartedAt = System.currentTimeMillis();

    ActiveSound(String soundId, String name, short[] pcm, boolean toVoice, boolean toLocal) {
        this.soundId = soundId;
        this.name = name;
        this.pcm = pcm;
        this.toVoice = toVoice;
        this.toLocal = toLocal;
    }

    public long durationMs() {
        // Samples to milliseconds at 48 kHz: 96000 samples give 2000 ms.
        return pcm.length * 1000L / AudioDecoder.RATE;
    }

    public long elapsedMs() {
        // While paused the clock is frozen at pausedAt.
        return (paused ? pausedAt : System.currentTimeMillis()) - startedAt;
    }

    // --- controls (called from GUI) -------------------------------------------
    public boolean isPaused() { return paused; }

    public void pause() {
        if (paused || stopped) return;
        paused = true;
        pausedAt = System.currentTimeMillis();
        // Freeze the local engine output at the current position. (The voice side
        // just stops being fed -- the encoder timeline doesn't need to record silence.)
        localCursor = (int) Math.min(pcm.length,
                elapsedMs() * AudioDecoder.RATE / 1000L);
        // Retires the stream now playing, so it ends instead of reading on from the frozen cursor.
        localEpoch++;
        if (toLocal) McSoundPlayer.pauseLocal(this);
    }

    public void resume() {
        if (!paused || stopped) return;
        // Example: a 3000 ms pause moves startedAt 3000 ms later, so elapsedMs continues where it
        // froze.
        startedAt += System.currentTimeMillis() - pausedAt; // keep elapsed continuous
        paused = false;
        // Start a fresh engine instance from the frozen position (stream cursor is past it).
        if (toLocal) McSoundPlayer.restart(this);
    }

    /** True once stopped, or once the content has played out and the voice side is done. */
    public boolean finished() {
        if (stopped) return true;
        // Hard safety: never outlive the content, even if the engine stream misbehaves.
        if (elapsedMs() >= durationMs() + 5_000) return true;
        // Voice side is finished when its samples are consumed, no voice backend
        // is active, or the backend has stopped draining them.
        boolean voiceStarved = !VoiceBridge.voiceActive() || System.currentTimeMillis() - lastVoiceReadAt > 500;
        boolean voiceDone = !toVoice || voiceCursor >= pcm.length || voiceStarved;
        // The 150 ms margin lets the engine play out its last chunk before the sound is dropped.
        return voiceDone && elapsedMs() >= durationMs() + 150;
    }

    void stop() {
        stopped = true;
        // Parking both cursors at the end makes any concurrent reader produce nothing.
        voiceCursor = pcm.length;
        localCursor = pcm.length;
    }

    /**
     * Non-destructive seek: only moves the cursors and re-anchors the clock.
     */
    public void seekToFraction(float fraction) {
        // Clamped to the last sample so a fraction of 1 still leaves one sample; negative
        // fractions give 0. Example: 0.5 over 96000 samples gives 48000.
        int newCursor = (int) Math.max(0, Math.min(pcm.length - 1, (long) ((double) fraction * pcm.length)));
        voiceCursor = newCursor;
        localCursor = newCursor;
        localEpoch++;
        long now = System.currentTimeMillis();
        // Re-anchors the clock to the cursor: cursor 48000 means playback started 1000 ms ago.
        startedAt = now - (newCursor * 1000L / AudioDecoder.RATE);
        // While paused, elapsedMs reads pausedAt, so it must move to now as well.
        if (paused) pausedAt = now;
        else if (toLocal) McSoundPlayer.restart(this);
    }

    /**
     * Swap in newly rendered audio (FX changed) for live preview: keeps the
     * current playback position mapped by fraction into the new buffer.
     */
    public void replaceRendered(short[] newPcm) {
        // An empty render has no valid cursor position, so the current audio is kept.
        if (stopped || newPcm.length == 0) return;
        short[] old = this.pcm;
        long oldTotal = old.length * 1000L / AudioDecoder.RATE;
        // Position carries over as a fraction of duration: 1 s into a 4 s buffer lands at 25% of
        // the new one. A zero-length old buffer maps to the start.
        double frac = oldTotal <= 0 ? 0 : Math.max(0, Math.min(1, (double) elapsedMs() / oldTotal));
        this.pcm = newPcm;
        int newCursor = (int) Math.max(0, Math.min(newPcm.length - 1, (long) (frac * newPcm.length)));
        voiceCursor = newCursor;
        localCursor = newCursor;
        localEpoch++;
        long now = System.currentTimeMillis();
        startedAt = now - (newCursor * 1000L / AudioDecoder.RATE);
        if (paused) pausedAt = now;
        else if (toLocal) McSoundPlayer.restart(this);
    }

    /**
     * Re-attach the local engine instance at the current position after the
     * engine stopped playing it mid-stream.
     */
    void resurrectLocal() {
        if (stopped || paused || !toLocal) return;
        // The cursor comes from the wall clock, not localCursor, because the dropped stream may
        // have read ahead of what was heard.
        int newCursor = (int) Math.max(0, Math.min(pcm.length,
                elapsedMs() * AudioDecoder.RATE / 1000L));
        localCursor = newCursor;
        localEpoch++; // retires any zombie streams left in the library
        localStartedAt = System.currentTimeMillis();
        McSoundPlayer.restart(this);
    }

    // --- called from audio loop threads ---------------------------------------
    /** Add the next voice frame into the accumulator. Returns true if it had samples. */
    boolean readVoice(int[] acc) {
        if (!toVoice || stopped || paused) return false; // paused = no samples, chunks stop flowing
        short[] p = pcm;
        int pos = voiceCursor;
        if (pos >= p.length) return false;
        int n = Math.min(acc.length, p.length - pos);
        double voiceVolume = ModConfig.get().voiceVolume;
        // Scaled samples are summed into int without clamping; the mixer clamps once after all
        // sounds are added.
        for (int i = 0; i < n; i++) acc[i] += (int) (p[pos + i] * voiceVolume);
        voiceCursor = pos + n;
        // Feeds the 500 ms starvation check in finished().
        lastVoiceReadAt = System.currentTimeMillis();
        return true;
    }

    /**
     * Pull up to one chunk of monitor audio for [epoch]. Returns the number of
     * samples produced, or -1 when paused, stopped or at the end of the content.
     * Stale epochs end immediately so a seek can never double the stream.
     */
    int readLocalChunk(int epoch, FloatConsumer out, int max) {
        if (stopped || paused || epoch != localEpoch) return -1;
        short[] p = pcm;
        int pos = localCursor;
        if (pos >= p.length) return -1;
        int n = Math.min(max, p.length - pos);
        // Scales 16-bit samples into roughly -1..1.
        for (int i = 0; i < n; i++) out.accept(p[pos + i] / 32768f);
        localCursor = pos + n;
        return n;
    }

    /**
     * Peak (0..1) of the rendered audio in the window ending [backMs] before
     * the current playback position.
     */
    float windowPeak(long backMs, int windowSamples) {
        short[] p = pcm;
        // The window follows the wall clock rather than a cursor. When backMs exceeds elapsed
        // time, end is negative and the peak is 0.
        int end = (int) Math.min(p.length,
                (elapsedMs() - backMs) * AudioDecoder.RATE / 1000L);
        int start = Math.max(0, end - windowSamples);
        if (end <= 0 || start >= end) return 0f;
        int peak = 0;
        for (int i = start; i < end; i++) {
            int s = Math.abs(p[i]);
            if (s > peak) peak = s;
        }
        return peak / 32768f;
    }
}
