/*
 * Lists the phases a calibration run can be in; no transitions are defined here.
 */
package com.lornevex.gpushift.gpuv2.calibration;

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
