// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.standin.PlasmoHost;

/** The voice client, injected into addons through {@link su.plo.voice.api.addon.InjectPlasmoVoice}. */
public interface PlasmoVoiceClient {

    static AddonsLoader getAddonsLoader() {
        return PlasmoHost.addonsLoader();
    }

    ClientActivationManager getActivationManager();
}
