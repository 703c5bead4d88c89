/*
 * Assigns a category to a particle class. A null class is COSMETIC, and a non-null answer from
 * ParticleCompat.protectedCategory wins. Otherwise the class becomes WEATHER if it or any
 * superclass has a lowercased simple name containing rain, snow or weather, and everything else is
 * COSMETIC.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.Locale;

public final class ParticleCategoryClassifier {
	private ParticleCategoryClassifier() {
	}

	public static ParticleCategory classify(Class<?> particleClass, ModPresence presence) {
		if (particleClass == null) {
			return ParticleCategory.COSMETIC;
		}
		ParticleCategory protectedCategory = ParticleCompat.protectedCategory(particleClass, presence);
		if (protectedCategory != null) {
			return protectedCategory;
		}
		if (looksLikeWeatherParticle(particleClass)) {
			return ParticleCategory.WEATHER;
		}
		return ParticleCategory.COSMETIC;
	}

	private static boolean looksLikeWeatherParticle(Class<?> particleClass) {
		// Walking the superclasses lets a subclass with an unrelated name, or an anonymous class
		// whose simple name is empty, inherit WEATHER from a parent named, for example,
		// RainParticle.
		for (Class<?> current = particleClass; current != null && current != Object.class; current = current.getSuperclass()) {
			String name = current.getSimpleName().toLowerCase(Locale.ROOT);
			if (name.contains("rain") || name.contains("snow") || name.contains("weather")) {
				return true;
			}
		}
		return false;
	}
}
