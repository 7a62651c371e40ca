/*
 * Records which voice backend is present in two flags set from outside, and passes frame requests
 * straight to Mixer.
 */
package io.github.calrevik.easysoundboard.playback;

public final class VoiceBridge {

    public enum Backend { NONE, SIMPLE_VOICE_CHAT, PLASMO_VOICE }

    private static volatile boolean svcConnected;
    private static volatile boolean plasmoLoaded;

    private VoiceBridge() {}

    public static void setSvcConnected(boolean v) { svcConnected = v; }
    public static void setPlasmoLoaded(boolean v) { plasmoLoaded = v; }

    public static Backend backend() {
        // Simple Voice Chat is checked first, so it wins when both flags are set.
        if (svcConnected) return Backend.SIMPLE_VOICE_CHAT;
        if (plasmoLoaded) return Backend.PLASMO_VOICE;
        return Backend.NONE;
    }

    /**
     * True if either flag is set; ActiveSound.finished treats the voice side as starved when this
     * is false.
     */
    public static boolean voiceActive() { return svcConnected || plasmoLoaded; }

    public static short[] nextVoiceFrame() { return Mixer.nextVoiceFrame(); }

    public static boolean mixInto(short[] samples) { return Mixer.mixInto(samples); }
}
