// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.event.audio.capture;

/** Fired after a captured frame has been through activation and filters. */
public final class AudioCaptureProcessedEvent {
}
