package com.lornevex.gpushift.fabricuniversal.core;

/** Priority classes used by budget controllers to protect semantic gameplay particles. */
public enum ParticleCategory {
	/**
	 * Only COSMETIC particles can be culled by ParticleCategoryBudgetController; WEATHER and
	 * CRITICAL always pass.
	 */
	COSMETIC,
	WEATHER,
	CRITICAL
}
