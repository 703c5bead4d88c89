/*
 * Decides whether a particle is culled: its class is resolved to a category, and that category
 * goes to the budget controller with the current particle scale. Nothing is culled while the
 * config is disabled or the scale is 1.0 or above. The category cache is a plain HashMap keyed by
 * class with no eviction. Each class is classified with the presence passed on its first lookup.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.HashMap;
import java.util.Map;

public final class ParticleGovernor {
	private final ParticleCategoryBudgetController budgetController = new ParticleCategoryBudgetController();
	private final Map<Class<?>, ParticleCategory> categoryCache = new HashMap<>();

	public boolean shouldCullParticle(Class<?> particleClass, ConfigSnapshot config, RenderBudget budget, ModPresence presence) {
		// Checked here as well, so the class lookup and cache insert are skipped when no culling
		// can happen.
		if (!config.enabled() || budget.particleBudgetScale() >= 1.0) {
			return false;
		}
		ParticleCategory category = categoryFor(particleClass, presence);
		return shouldCullParticle(category, config, budget);
	}

	public boolean shouldCullParticle(ParticleCategory category, ConfigSnapshot config, RenderBudget budget) {
		if (!config.enabled() || budget.particleBudgetScale() >= 1.0) {
			return false;
		}
		return budgetController.shouldCullParticle(
				config.particleCategoryBudgeting(),
				category == null ? ParticleCategory.COSMETIC : category,
				budget.particleBudgetScale());
	}

	public ParticleCategory categoryFor(Class<?> particleClass, ModPresence presence) {
		if (particleClass == null) {
			return ParticleCategory.COSMETIC;
		}
		return categoryCache.computeIfAbsent(particleClass, key -> ParticleCategoryClassifier.classify(key, presence));
	}
}
