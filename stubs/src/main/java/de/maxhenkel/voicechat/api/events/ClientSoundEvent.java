// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api.events;

/** Fired with the microphone frame, merged audio mixed in, before it is sent; the frame can be replaced. */
public interface ClientSoundEvent extends Event {

    short[] getRawAudio();

    void setRawAudio(short[] rawAudio);
}
