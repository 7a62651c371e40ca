package io.github.calrevik.easysoundboard.integration;

import io.github.calrevik.easysoundboard.EasySoundboardClient;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Plasmo Voice-integration entry point. Touches the {@code su.plo.*} classes (through
 * {@link PlasmoHook}) only when the {@code plasmovoice} mod is loaded.
 */
public final class PlasmoIntegration {

	private PlasmoIntegration() {}

	/**
	 * Registers the Plasmo addon if Plasmo Voice is loaded. No-op otherwise.
	 */
	public static void tryInit() {
		// Checking first keeps PlasmoHook, and every su.plo class it refers to, from ever loading
		// without the mod.
		if (!FabricLoader.getInstance().isModLoaded("plasmovoice")) return;
		try {
			// Everything with a su.plo.* reference is isolated in this bridge, so it is
			// only ever resolved when Plasmo Voice is actually present.
			PlasmoHook.register();
			EasySoundboardClient.LOGGER.info("Plasmo Voice detected — soundboard addon registered.");
		} catch (Throwable t) { // LinkageError / RuntimeException
			EasySoundboardClient.LOGGER.warn("Plasmo Voice is present but the addon failed to register", t);
		}
	}
}
