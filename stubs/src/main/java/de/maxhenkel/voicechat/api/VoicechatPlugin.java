// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

/** A voice chat plugin, found through the "voicechat" entrypoint of fabric.mod.json. */
public interface VoicechatPlugin {

    String getPluginId();

    default void initialize(VoicechatApi api) {
    }

    default void registerEvents(EventRegistration registration) {
    }
}
