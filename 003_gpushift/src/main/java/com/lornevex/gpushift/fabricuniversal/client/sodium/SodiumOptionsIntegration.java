/*
 * Decides whether to show the Sodium/Embeddium options page and, if so, calls the bridge's
 * register method once, by name. A declined check does not set the attempted flag, so a later call
 * can still register. Once registration is attempted, later calls return immediately, even if it
 * failed. Reflection and linkage errors are logged, not thrown.
 */
package com.lornevex.gpushift.fabricuniversal.client.sodium;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.core.ModPresence;
import com.lornevex.gpushift.fabricuniversal.core.SodiumOptionsIntegrationDecider;

/**
 * Loads the Sodium/Embeddium options API bridge reflectively, so the option
 * API classes stay out of the common client entrypoint.
 */
public final class SodiumOptionsIntegration {
	/**
	 * Set before the bridge is invoked, so a registration failure is never retried.
	 */
	private static boolean attempted;

	private SodiumOptionsIntegration() {
	}

	public static void tryRegister(ModPresence presence) {
		if (attempted) {
			return;
		}
		boolean pageEnabled = pageEnabledOrDefault();
		if (!SodiumOptionsIntegrationDecider.shouldRegister(presence, pageEnabled)) {
			return;
		}
		attempted = true;
		try {
			Class.forName("com.lornevex.gpushift.fabricuniversal.client.sodium.SodiumOptionsApiBridge")
				.getMethod("register")
				.invoke(null);
			GpuShift.LOGGER.info("GpuShift registered Sodium/Embeddium options page.");
		} catch (ReflectiveOperationException | LinkageError error) {
			GpuShift.LOGGER.warn("GpuShift could not register the Sodium/Embeddium options page.", error);
		}
	}

	private static boolean pageEnabledOrDefault() {
		try {
			// Falls back to true when settings are unavailable, matching the bridge's own default.
			return GpuShiftClientServices.settings().snapshot().sodiumOptionsPageEnabled();
		} catch (IllegalStateException | NullPointerException ignored) {
			// Settings not available; default to showing the page.
			return true;
		}
	}
}
