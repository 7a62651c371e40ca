// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.addon;

/** Loads addons: injects them, initializes them and subscribes their event methods. */
public interface AddonsLoader {

    void load(Object addon);
}
