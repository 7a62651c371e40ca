// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.config.hotkey;

/** A key binding, such as the push-to-talk key. */
public interface Hotkey {
}
