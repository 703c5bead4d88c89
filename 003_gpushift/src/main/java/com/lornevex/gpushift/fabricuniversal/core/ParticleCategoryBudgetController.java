/*
 * Decides whether to cull a particle when the budget scale is below 1, asking either one shared
 * gate or a per-category gate created on first use.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.EnumMap;
import java.util.Map;

public final class ParticleCategoryBudgetController {
	private final ParticleBudgetGate globalGate = new ParticleBudgetGate();
	private final Map<ParticleCategory, ParticleBudgetGate> categoryGates = new EnumMap<>(ParticleCategory.class);

	public boolean shouldCullParticle(boolean categoryBudgeting, ParticleCategory category, double particleBudgetScale) {
		// A scale of 1 or more never culls and leaves gate state untouched.
		if (particleBudgetScale >= 1.0D) {
			return false;
		}
		// A null category is budgeted as cosmetic.
		ParticleCategory effectiveCategory = category == null ? ParticleCategory.COSMETIC : category;
		// With category budgeting, weather and critical particles are always kept.
		if (categoryBudgeting && (effectiveCategory == ParticleCategory.WEATHER || effectiveCategory == ParticleCategory.CRITICAL)) {
			return false;
		}
		ParticleBudgetGate gate = categoryBudgeting
			? this.categoryGates.computeIfAbsent(effectiveCategory, ignored -> new ParticleBudgetGate())
			: this.globalGate;
		return !gate.shouldKeep(particleBudgetScale);
	}
}
