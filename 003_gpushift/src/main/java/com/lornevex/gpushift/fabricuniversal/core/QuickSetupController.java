/*
 * Quick setup opens only if never shown, a player is present and no screen is open.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class QuickSetupController {
	public boolean shouldOpen(boolean quickSetupShown, boolean playerPresent, boolean screenOpen) {
		return !quickSetupShown && playerPresent && !screenOpen;
	}
}
