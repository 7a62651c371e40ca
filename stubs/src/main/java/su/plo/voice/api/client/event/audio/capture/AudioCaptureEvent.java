// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.event.audio.capture;

import su.plo.voice.api.client.audio.device.InputDevice;

/** Fired with each captured microphone frame, before activation and filters; the samples may be changed in place. */
public final class AudioCaptureEvent {

    private final InputDevice device;
    private final short[] samples;

    public AudioCaptureEvent(InputDevice device, short[] samples) {
        this.device = device;
        this.samples = samples;
    }

    public InputDevice getDevice() {
        return device;
    }

    public short[] getSamples() {
        return samples;
    }
}
