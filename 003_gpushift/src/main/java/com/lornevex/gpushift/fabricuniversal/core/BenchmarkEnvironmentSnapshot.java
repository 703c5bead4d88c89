/*
 * Records run conditions that can cap or distort FPS. fpsCap is clamped to zero or more, and
 * unknown() reports every flag false with a cap of 0.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record BenchmarkEnvironmentSnapshot(
        boolean vsyncEnabled,
        int fpsCap,
        boolean shaderStackDetected,
        boolean entityCullingOverlap,
        boolean gpuTimingProviderAvailable
) {
    public BenchmarkEnvironmentSnapshot {
        fpsCap = Math.max(0, fpsCap);
    }

    public static BenchmarkEnvironmentSnapshot unknown() {
        return new BenchmarkEnvironmentSnapshot(false, 0, false, false, false);
    }
}
