/*
 * Enumerates the optimizer's eight stages, from IDLE through five working stages to DONE and
 * CANCELLED.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

/** High-level optimizer state. */
public enum CalibrationStage {
    IDLE,
    PREFLIGHT,
    BASELINES,
    FEATURE_PROBES,
    SEARCH,
    VALIDATE_ABBA,
    DONE,
    CANCELLED
}
