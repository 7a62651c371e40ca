package io.github.calrevik.easysoundboard.integration;

import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.playback.VoiceBridge;

import java.lang.reflect.Field;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.audio.filter.AudioFilter;
import su.plo.voice.api.client.config.hotkey.Hotkey;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.event.EventSubscribe;

/**
 * The Plasmo Voice addon itself. Loaded by {@link PlasmoHook} only when Plasmo Voice
 * is present.
 *
 * <p>For every captured microphone frame it (1) mixes the loaded soundboard audio into
 * the transmitted PCM, and (2) keeps the parent activation open so the player can send
 * sounds while not speaking.</p>
 */
@Addon(id = "easysoundboard", scope = AddonLoaderScope.CLIENT, version = "1.1.0", authors = "SoundDev")
public final class PlasmoAddon implements AddonInitializer {

	/**
	 * Injected by Plasmo's addon loader and can still be null, which onAudioCapture checks before
	 * forcing anything.
	 */
	@InjectPlasmoVoice
	private PlasmoVoiceClient voiceClient;

	/** Hotkey currently forced down for one frame, restored on the next event callback. */
	private Hotkey forcedPttKey;
	/** Original {@code pressed} value of {@link #forcedPttKey}. */
	private boolean pttPrevPressed;
	/** Reflected {@code pressed} field, cached. Null = not yet looked up. */
	private Field pressedField;
	/** Set if the Push-To-Talk internals can't be reflected — turns the bypass off. */
	private boolean passthroughUnavailable;

	/** Noise-suppression filter whose instance we nulled for one frame.
	 *  Restored on the next event callback. */
	private AudioFilter bypassedNsFilter;
	/** The original {@code instance} value of {@link #bypassedNsFilter}. */
	private Object savedNsInstance;
	/** Reflected {@code instance} field of the filter, cached. Null = not yet looked up. */
	private Field nsInstanceField;
	/** Set if the noise-suppression internals can't be reflected — turns its bypass off. */
	private boolean nsBypassUnavailable;

	/** The activation's {@code lastActivation} timestamp field, cached. */
	private Field voiceLastActivationField;
	/** Set if voice-activation internals can't be reflected — turns the force-open off. */
	private boolean voiceForceUnavailable;

	@Override
	public void onAddonInitialize() {
		VoiceBridge.setPlasmoLoaded(true);
	}

	@Override
	public void onAddonShutdown() {
		VoiceBridge.setPlasmoLoaded(false);
	}

	@EventSubscribe
	public void onAudioCapture(AudioCaptureEvent event) {
		// Undo last frame's temporary force of the push-to-talk key.
		restorePtt();
		// Undo last frame's temporary bypass of the noise suppression.
		restoreNoiseSuppression();

		// Mix soundboard audio into the captured frame.
		boolean playedThisFrame = VoiceBridge.mixInto(event.getSamples());

		// Frames with no soundboard audio leave the activation and the denoiser untouched.
		if (!playedThisFrame || voiceClient == null) {
			return;
		}

		// Force the activation open so the mixed audio is transmitted this frame — PTT
		// is opened via its key, VOICE via its last-activation timestamp.
		bypassNoiseSuppression(event.getDevice()); // pass soundboard input through the denoiser
		forceParentActivation();
	}

	@EventSubscribe
	public void onAudioProcessed(AudioCaptureProcessedEvent event) {
		restorePtt(); // clear this frame's PTT force and noise-suppression bypass
		restoreNoiseSuppression();
	}

	/**
	 * Forces the parent activation open for this frame so the mixed soundboard PCM is
	 * transmitted even with nothing spoken.
	 *
	 * <ul>
	 *   <li><b>PTT</b> — holds the Push-To-Talk key down ({@link #overridePressed}).</li>
	 *   <li><b>Voice activation</b> — sets {@code lastActivation} to "now".</li>
	 * </ul>
	 */
	private void forceParentActivation() {
		// Only the parent activation is forced. With no parent, the mixed audio is sent only if
		// Plasmo opens the activation itself.
		ClientActivation parent = voiceClient.getActivationManager().getParentActivation().orElse(null);
		if (parent == null) return;

		ClientActivation.Type type = parent.getType();
		if (type == ClientActivation.Type.PUSH_TO_TALK) {
			if (passthroughUnavailable) return;
			Hotkey key = parent.getPttKey();
			// forcedPttKey is set only when the override succeeded, so restorePtt only ever writes
			// back a key this class changed.
			if (key != null && overridePressed(key, true)) forcedPttKey = key;
		} else if (type == ClientActivation.Type.VOICE) {
			forceVoiceActivation(parent);
		}
	}

	/** Sets the activation's lastActivation to now (reflected). */
	private void forceVoiceActivation(ClientActivation activation) {
		if (voiceForceUnavailable) return;
		try {
			if (voiceLastActivationField == null) {
				// The field is looked up on the first activation's class and reused for every
				// later activation.
				Field f = activation.getClass().getDeclaredField("lastActivation");
				f.setAccessible(true);
				voiceLastActivationField = f;
			}
			// Setting lastActivation to now makes voice activation behave as if speech had just
			// been detected.
			voiceLastActivationField.setLong(activation, System.currentTimeMillis());
		} catch (ReflectiveOperationException | RuntimeException e) {
			voiceForceUnavailable = true;
			// This flag stays set for the rest of the session, so later frames skip the
			// force-open.
			EasySoundboardClient.LOGGER.warn("Plasmo Voice activation-threshold bypass unavailable — a very quiet soundboard sound may be gated by voice activation.", e);
		}
	}

	/**
	 * Clears the noise-suppression filter's {@code instance} field for this frame so the
	 * mixed soundboard audio isn't denoised. Undone by {@link #restoreNoiseSuppression}.
	 */
	private void bypassNoiseSuppression(InputDevice device) {
		if (nsBypassUnavailable || device == null) return;
		AudioFilter filter = noiseSuppressionFilter(device);
		if (filter == null) return;
		try {
			if (nsInstanceField == null) {
				Field f = filter.getClass().getDeclaredField("instance");
				f.setAccessible(true);
				nsInstanceField = f;
			}
			Object current = nsInstanceField.get(filter);
			// bypassedNsFilter stays null here, so the next restore does nothing.
			if (current == null) return;        // denoiser not actually loaded — nothing to bypass
			savedNsInstance = current;
			// Save the instance before nulling the field, so restoreNoiseSuppression can always
			// put it back.
			nsInstanceField.set(filter, null);
			bypassedNsFilter = filter;
		} catch (ReflectiveOperationException | RuntimeException e) {
			nsBypassUnavailable = true;
			EasySoundboardClient.LOGGER.warn("Plasmo Voice noise-suppression bypass unavailable — the soundboard will pass through the denoiser while noise suppression is enabled.", e);
		}
	}

	/** Puts the original {@code instance} back so the denoiser is active for live mic audio. */
	private void restoreNoiseSuppression() {
		if (bypassedNsFilter == null) return;
		try {
			// Only restore if the field is still null — if Plasmo has since loaded its own
			// instance into it, leave that one alone.
			if (nsInstanceField != null && nsInstanceField.get(bypassedNsFilter) == null) {
				nsInstanceField.set(bypassedNsFilter, savedNsInstance);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			nsBypassUnavailable = true;
			EasySoundboardClient.LOGGER.warn("Plasmo Voice noise-suppression could not be restored.", e);
		} finally {
			// Cleared even after a failed restore, so one bypass is never restored twice.
			bypassedNsFilter = null;
			savedNsInstance = null;
		}
	}

	/** The noise-suppression filter in {@code device}'s filter list, if any. */
	private AudioFilter noiseSuppressionFilter(InputDevice device) {
		for (AudioFilter filter : device.getFilters()) {
			// The filter is matched by its name only. If no filter carries that name, the denoiser
			// is left alone.
			if ("noise_suppression".equals(filter.getName())) return filter;
		}
		return null;
	}

	/** Puts the original push-to-talk state back (undoes a forced press/release). */
	private void restorePtt() {
		if (forcedPttKey != null) {
			setPressed(forcedPttKey, pttPrevPressed);
			forcedPttKey = null;
		}
	}

	/** Sets {@code key}'s pressed state, remembering the prior value. False if unavailable. */
	private boolean overridePressed(Hotkey key, boolean value) {
		Field field = pressedField(key);
		if (field == null) return false;
		try {
			// Only one prior value is kept, which holds because at most one key is forced per
			// frame.
			pttPrevPressed = field.getBoolean(key);
			field.setBoolean(key, value);
			return true;
		} catch (ReflectiveOperationException | RuntimeException e) {
			disablePassthrough(e);
			return false;
		}
	}

	/** Sets {@code key}'s pressed state directly. */
	private void setPressed(Hotkey key, boolean value) {
		Field field = pressedField(key);
		if (field == null) return;
		try {
			field.setBoolean(key, value);
		} catch (ReflectiveOperationException | RuntimeException e) {
			disablePassthrough(e);
		}
	}

	/** Lazily reflects {@code Hotkey.pressed}; null if it can't be found/accessed. */
	private Field pressedField(Hotkey key) {
		if (passthroughUnavailable) return null;
		if (pressedField == null) {
			try {
				Field f = key.getClass().getDeclaredField("pressed");
				f.setAccessible(true);
				pressedField = f;
			} catch (ReflectiveOperationException | RuntimeException e) {
				disablePassthrough(e);
				return null;
			}
		}
		return pressedField;
	}

	private void disablePassthrough(Throwable cause) {
		passthroughUnavailable = true;
		// Dropping the key stops restorePtt from writing to it through a field that has just
		// failed.
		forcedPttKey = null;
		EasySoundboardClient.LOGGER.warn("Plasmo Voice PTT pass-through unavailable — the soundboard will only transmit while the Push-To-Talk key is held.", cause);
	}
}
