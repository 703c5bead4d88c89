package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

/** Current hardware/runtime capabilities. The safe defaults treat every capability as available. */
public record CalibrationEligibility(
        boolean gpuParticlesAllowed,
        boolean gpuMobsAllowed,
        boolean blockEntitiesAllowed,
        boolean itemFramesAllowed
) {
    /**
     * Every flag is true, so no capability is ruled out.
     */
    public static CalibrationEligibility safeDefaults() {
        return new CalibrationEligibility(true, true, true, true);
    }
}
