/*
 * Callback that answers whether a mod id is loaded; particle classification receives it to decide
 * compat exemptions.
 */
package com.lornevex.gpushift.core;

@FunctionalInterface
public interface ModPresence {
	boolean isLoaded(String modId);
}
