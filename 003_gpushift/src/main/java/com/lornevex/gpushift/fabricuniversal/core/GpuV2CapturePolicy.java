/*
 * Accepts a particle class name only if it starts with the vanilla particle package and its last
 * dot-separated segment is one of the five listed simple names.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.Set;

/** Pure allowlist of vanilla particle classes that can safely enter the V2 interception path. */
public final class GpuV2CapturePolicy {
	private static final String VANILLA_PACKAGE = "net.minecraft.client.particle.";
	private static final Set<String> SAFE_SIMPLE_NAMES = Set.of(
		"SmokeParticle",
		"AshParticle",
		"WhiteAshParticle",
		"SuspendedParticle",
		"SuspendedTownParticle"
	);

	private GpuV2CapturePolicy() {
	}

	public static boolean supports(String constructedClassName) {
		if (constructedClassName == null || !constructedClassName.startsWith(VANILLA_PACKAGE)) {
			return false;
		}
		int separator = constructedClassName.lastIndexOf('.');
		// A nested class keeps its $ suffix, so a name such as SmokeParticle$Factory does not
		// match the set.
		String simpleName = separator >= 0 ? constructedClassName.substring(separator + 1) : constructedClassName;
		return SAFE_SIMPLE_NAMES.contains(simpleName);
	}
}
