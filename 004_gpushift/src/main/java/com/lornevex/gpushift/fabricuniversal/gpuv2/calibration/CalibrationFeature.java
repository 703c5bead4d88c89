package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

/** Settings that can be dynamically excluded from calibration when their workload is absent. */
public enum CalibrationFeature {
    PARTICLES,
    ENTITIES,
    BLOCK_ENTITIES,
    ITEM_FRAMES,
    GPU_PARTICLES,
    GPU_MOBS,
    ADAPTIVE
}
