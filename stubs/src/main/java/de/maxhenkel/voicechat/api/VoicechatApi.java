// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api;

/** The API handed to {@link VoicechatPlugin#initialize}. */
public interface VoicechatApi {
}
