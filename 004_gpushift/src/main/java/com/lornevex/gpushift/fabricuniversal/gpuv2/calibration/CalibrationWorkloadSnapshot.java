/*
 * Holds the workload counters from one measured run and tells whether each kind of workload was
 * present in a large enough amount. The constructor clamps negative counts to zero and turns
 * non-finite or negative rates into zero. Each availability check compares the counters with fixed
 * thresholds.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

/** Immutable workload counters observed while a scenario was active. */
public record CalibrationWorkloadSnapshot(
        long particleSpawns,
        int activeSafeParticles,
        double entityRendersPerFrame,
        int distantEntities,
        int gpuMobCandidates,
        int sameModelMobCandidates,
        double blockEntityRendersPerFrame,
        int distantBlockEntities,
        int itemFrames,
        int distantItemFrames
) {
    public CalibrationWorkloadSnapshot {
        particleSpawns = Math.max(0L, particleSpawns);
        activeSafeParticles = Math.max(0, activeSafeParticles);
        entityRendersPerFrame = sanitize(entityRendersPerFrame);
        distantEntities = Math.max(0, distantEntities);
        gpuMobCandidates = Math.max(0, gpuMobCandidates);
        sameModelMobCandidates = Math.max(0, sameModelMobCandidates);
        blockEntityRendersPerFrame = sanitize(blockEntityRendersPerFrame);
        distantBlockEntities = Math.max(0, distantBlockEntities);
        itemFrames = Math.max(0, itemFrames);
        distantItemFrames = Math.max(0, distantItemFrames);
    }

    public static CalibrationWorkloadSnapshot empty() {
        return new CalibrationWorkloadSnapshot(0L, 0, 0.0, 0, 0, 0, 0.0, 0, 0, 0);
    }

    public boolean particlesAvailable() {
        // Particles pass on either test, so 150 spawns still count if 64 or more safe particles
        // were active at once.
        return particleSpawns >= 200L || activeSafeParticles >= 64;
    }

    public boolean entitiesAvailable() {
        // Entities, GPU mobs, block entities and item frames each need both a volume threshold and
        // a second condition on distance or model repetition.
        return entityRendersPerFrame >= 16.0 && distantEntities >= 4;
    }

    public boolean gpuMobsAvailable() {
        return gpuMobCandidates >= 16 && sameModelMobCandidates >= 4;
    }

    public boolean blockEntitiesAvailable() {
        return blockEntityRendersPerFrame >= 8.0 && distantBlockEntities >= 2;
    }

    public boolean itemFramesAvailable() {
        return itemFrames >= 8 && distantItemFrames >= 2;
    }

    /**
     * Maps NaN, infinities and negative values to 0.0.
     */
    private static double sanitize(double value) {
        return Double.isFinite(value) && value > 0.0 ? value : 0.0;
    }
}
