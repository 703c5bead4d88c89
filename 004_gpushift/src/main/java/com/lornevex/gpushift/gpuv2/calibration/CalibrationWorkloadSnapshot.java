/*
 * Holds a run's workload measures and decides per feature whether enough load was seen to test it.
 * The constructor clamps negative counts to zero and turns non-finite or non-positive rates into
 * zero, so the fixed thresholds in the availability checks never see NaN.
 */
package com.lornevex.gpushift.gpuv2.calibration;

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
        return new CalibrationWorkloadSnapshot(0L, 0, 0.0D, 0, 0, 0, 0.0D, 0, 0, 0);
    }

    public boolean particlesAvailable() {
        // Particles need only one of the two conditions; each other check needs both of its
        // conditions.
        return this.particleSpawns >= 200L || this.activeSafeParticles >= 64;
    }

    public boolean entitiesAvailable() {
        // Example: 20 renders per frame with only 3 distant entities returns false.
        return this.entityRendersPerFrame >= 16.0D && this.distantEntities >= 4;
    }

    public boolean gpuMobsAvailable() {
        return this.gpuMobCandidates >= 16 && this.sameModelMobCandidates >= 4;
    }

    public boolean blockEntitiesAvailable() {
        return this.blockEntityRendersPerFrame >= 8.0D && this.distantBlockEntities >= 2;
    }

    public boolean itemFramesAvailable() {
        return this.itemFrames >= 8 && this.distantItemFrames >= 2;
    }

    private static double sanitize(double value) {
        // NaN, infinities, zero and negative values all become 0.0.
        return Double.isFinite(value) && value > 0.0D ? value : 0.0D;
    }
}
