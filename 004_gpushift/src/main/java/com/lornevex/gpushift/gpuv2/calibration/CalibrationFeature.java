/*
 * Lists the feature kinds calibration can test, as bare constants.
 */
package com.lornevex.gpushift.gpuv2.calibration;

public enum CalibrationFeature {
    PARTICLES,
    ENTITIES,
    BLOCK_ENTITIES,
    ITEM_FRAMES,
    GPU_PARTICLES,
    GPU_MOBS,
    ADAPTIVE
}
