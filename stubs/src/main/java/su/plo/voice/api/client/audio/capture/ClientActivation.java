// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.audio.capture;

import su.plo.voice.api.client.config.hotkey.Hotkey;

/** A voice activation: opens the microphone by push-to-talk or by voice level. */
public interface ClientActivation {

    Type getType();

    Hotkey getPttKey();

    enum Type {
        PUSH_TO_TALK,
        VOICE
    }
}
