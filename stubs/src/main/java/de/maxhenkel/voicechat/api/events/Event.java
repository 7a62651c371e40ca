// Stand-in for the Simple Voice Chat API (host mod, not served by any registry): only what Easy Soundboard calls.
package de.maxhenkel.voicechat.api.events;

/** Base of every voice chat event. */
public interface Event {
}
