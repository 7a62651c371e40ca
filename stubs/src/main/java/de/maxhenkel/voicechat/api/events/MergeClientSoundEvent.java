// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatClientApi;

/** Fired for each outgoing microphone frame; audio passed to {@link #mergeAudio} is mixed into it. */
public interface MergeClientSoundEvent extends Event {

    VoicechatClientApi getVoicechat();

    /** Mixes 48 kHz mono 16-bit audio into this frame. */
    void mergeAudio(short[] audio);
}
