/*
 * Turns four per-particle flags into one interception decision, and budget culling wins over
 * capture.
 */
package com.lornevex.gpushift.core;

public final class GpuV2ParticleRouting {
    private GpuV2ParticleRouting() {
    }

    public static ParticleInterceptionDecision decide(
            boolean culledByBudget,
            boolean supportedByV2,
            boolean backendReady,
            boolean capacityAvailable
    ) {
        if (culledByBudget) {
            return ParticleInterceptionDecision.CULLED;
        }
        // Capture needs all three conditions; if any one of them is false, the particle is left to
        // vanilla rendering.
        if (supportedByV2 && backendReady && capacityAvailable) {
            return ParticleInterceptionDecision.CAPTURED;
        }
        return ParticleInterceptionDecision.VANILLA;
    }
}
