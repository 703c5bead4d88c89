/*
 * Chooses the route for a new particle: a budget cull wins over everything else, capture needs
 * policy support, an active V2 backend and spare capacity together, and anything else stays
 * vanilla.
 */
package com.lornevex.gpushift.fabricuniversal.core;

/** Stateless routing decision for a newly created particle. */
public final class GpuV2ParticleRouting {
	private GpuV2ParticleRouting() {
	}

	public static ParticleInterceptionDecision decide(
		boolean culledByBudget,
		boolean policySupportsParticle,
		boolean v2Active,
		boolean backendHasCapacity
	) {
		if (culledByBudget) {
			return ParticleInterceptionDecision.CULLED;
		}
		if (policySupportsParticle && v2Active && backendHasCapacity) {
			return ParticleInterceptionDecision.CAPTURED;
		}
		return ParticleInterceptionDecision.VANILLA;
	}
}
