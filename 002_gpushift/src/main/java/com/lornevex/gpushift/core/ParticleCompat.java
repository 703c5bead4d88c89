/*
 * Exempts particles of one mod from budgeting. Only when the presence callback reports the mod id
 * constant loaded does it check whether the class or a superclass, short of Object, sits under the
 * package prefix constant.
 */
package com.lornevex.gpushift.core;

public final class ParticleCompat {
	private static final String PRETTY_RAIN_MOD_ID = "particlerain";
	private static final String PRETTY_RAIN_PARTICLE_PACKAGE = "com.leclowndu93150.particlerain.particle.";

	private ParticleCompat() {
	}

	public static boolean shouldBypassBudget(Class<?> particleClass, ModPresence presence) {
		// A null class or null presence gives false. The loaded check comes first, so the
		// superclass walk is skipped when the mod is absent.
		if (particleClass == null || presence == null || !presence.isLoaded(PRETTY_RAIN_MOD_ID)) {
			return false;
		}

		for (Class<?> current = particleClass; current != null && current != Object.class; current = current.getSuperclass()) {
			// The prefix ends with a dot, so only classes inside that package or its subpackages
			// match.
			if (current.getName().startsWith(PRETTY_RAIN_PARTICLE_PACKAGE)) {
				return true;
			}
		}
		return false;
	}
}
