/*
 * Holds four allow flags, one per tunable feature; safeDefaults sets every flag to true.
 */
package com.lornevex.gpushift.gpuv2.calibration;

public record CalibrationEligibility(
        boolean gpuParticlesAllowed,
        boolean gpuMobsAllowed,
        boolean blockEntitiesAllowed,
        boolean itemFramesAllowed
) {
    public static CalibrationEligibility safeDefaults() {
        return new CalibrationEligibility(true, true, true, true);
    }
}
