// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.audio.capture;

import java.util.Optional;

/** Holds the client's activations. */
public interface ClientActivationManager {

    Optional<ClientActivation> getParentActivation();
}
