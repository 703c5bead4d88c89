package com.lornevex.gpushift.fabricuniversal.core;

/** Platform-neutral check whether a mod is loaded, used by pure policy code. */
@FunctionalInterface
public interface ModPresence {
	/**
	 * Takes a mod id, so policy code can run with a plain lambda instead of the loader.
	 */
	boolean isLoaded(String modId);
}
