// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.addon;

/** Where an addon is loaded. */
public enum AddonLoaderScope {
    CLIENT
}
