// Stand-in for the Plasmo Voice API (host mod, not served by any registry): only what Easy Soundboard calls.
package su.plo.voice.api.client.audio.filter;

/** A filter run over each transmitted microphone frame. */
public interface AudioFilter {

    String getName();

    /** Filters the samples (possibly in place) and returns the result. */
    short[] process(short[] samples);
}
