// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api;

/** The client side of the API. */
public interface VoicechatClientApi extends VoicechatApi {

    /** True when the player has turned voice chat off entirely. */
    boolean isDisabled();

    /** True when the player's microphone is muted. */
    boolean isMuted();
}
