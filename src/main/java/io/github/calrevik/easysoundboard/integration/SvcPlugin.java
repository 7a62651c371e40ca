package io.github.calrevik.easysoundboard.integration;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MergeClientSoundEvent;

import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.playback.VoiceBridge;

/**
 * The Simple Voice Chat plugin. Feeds soundboard audio into the mic stream (merged
 * for other players) and optionally replaces the raw microphone audio with it while
 * a sound plays.
 *
 * <p>{@link #onMerge} runs first and records the frame it merged (if any);
 * {@link #onClientSound} then uses that frame to replace the mic audio.</p>
 */
public final class SvcPlugin implements VoicechatPlugin {

	/** The frame handed to the mic by {@link #onMerge}, for {@link #onClientSound} to mute against. */
	private short[] mergedFrame;

	@Override
	public String getPluginId() {
		return "easysoundboard";
	}

	@Override
	public void initialize(VoicechatApi api) {
		// Nothing needed.
	}

	@Override
	public void registerEvents(EventRegistration registration) {
		// Track SVC connection state in VoiceBridge.
		registration.registerEvent(
				ClientVoicechatConnectionEvent.class,
				event -> VoiceBridge.setSvcConnected(event.isConnected())
		);
		registration.registerEvent(MergeClientSoundEvent.class, this::onMerge);
		registration.registerEvent(ClientSoundEvent.class, this::onClientSound);
	}

	/**
	 * Runs while SVC mixes up the mic frame. If the soundboard has audio, hands it to
	 * SVC and records the frame so the mic can be muted.
	 */
	private void onMerge(MergeClientSoundEvent event) {
		// Cleared up front so a stale frame is never reused when this tick exits early or merges
		// nothing.
		mergedFrame = null;

		VoicechatClientApi api = event.getVoicechat();
		// Nothing is merged while SVC is disabled or muted, so mergedFrame stays null and the mic
		// audio is not replaced.
		if (api.isDisabled() || api.isMuted()) return;

		short[] frame = VoiceBridge.nextVoiceFrame();
		if (frame != null) {
			event.mergeAudio(frame);
			mergedFrame = frame;
		}
	}

	/**
	 * Runs with the raw mic frame, just after {@link #onMerge}. If the soundboard
	 * contributed a frame this tick, substitute the mic's audio with it so the
	 * microphone stops re-recording the song (the feedback loop). Then consume it.
	 */
	private void onClientSound(ClientSoundEvent event) {
		short[] frame = mergedFrame;
		// Each merged frame is consumed once. A later onClientSound without a new merge sees null.
		mergedFrame = null;

		if (frame != null && ModConfig.get().muteMicWhilePlaying) {
			// The raw mic audio is replaced only when muteMicWhilePlaying is on. Otherwise the mic
			// and the merged soundboard frame both go out.
			event.setRawAudio(frame);
		}
	}
}
