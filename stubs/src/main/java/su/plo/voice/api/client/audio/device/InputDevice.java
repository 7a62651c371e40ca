// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.audio.device;

import java.util.Collection;

import su.plo.voice.api.client.audio.filter.AudioFilter;

/** The microphone. */
public interface InputDevice {

    Collection<AudioFilter> getFilters();
}
