// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api.events;

/** Fired when the client connects to or disconnects from the voice chat server. */
public interface ClientVoicechatConnectionEvent extends Event {

    boolean isConnected();
}
