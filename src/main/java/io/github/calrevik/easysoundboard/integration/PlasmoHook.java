package io.github.calrevik.easysoundboard.integration;

import su.plo.voice.api.client.PlasmoVoiceClient;

/**
 * Bridge to the Plasmo Voice API. Keeps the {@code su.plo.voice.*} references out of
 * {@link PlasmoIntegration} so they are only resolved when Plasmo Voice is present.
 */
final class PlasmoHook {

	private PlasmoHook() {}

	/** Registers the addon with Plasmo Voice's loader. Only called when Plasmo is present. */
	static void register() {
		// A fresh addon instance is handed to Plasmo's loader, which injects voiceClient and calls
		// onAddonInitialize.
		PlasmoVoiceClient.getAddonsLoader().load(new PlasmoAddon());
	}
}
