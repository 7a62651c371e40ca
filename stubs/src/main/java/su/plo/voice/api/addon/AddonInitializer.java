// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.addon;

/** An addon's life cycle, called by the addons loader. */
public interface AddonInitializer {

    void onAddonInitialize();

    default void onAddonShutdown() {
    }
}
