/*
 * Registers the options page only if it is enabled, sodiumoptionsapi is loaded, and sodium or
 * embeddium is loaded.
 */
package com.lornevex.gpushift.core;

public final class SodiumOptionsIntegrationDecider {
	private SodiumOptionsIntegrationDecider() {
	}

	public static boolean shouldRegister(ModPresence presence, boolean sodiumOptionsPageEnabled) {
		if (!sodiumOptionsPageEnabled) {
			return false;
		}
		return presence.isLoaded("sodiumoptionsapi") && (presence.isLoaded("sodium") || presence.isLoaded("embeddium"));
	}
}
