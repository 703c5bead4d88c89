/*
 * Result of deciding whether a mob is captured: CAPTURE means yes, and each other constant names a
 * reason it is not.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuMobCaptureDecision {
    CAPTURE,
    DISABLED,
    CULLED,
    TOO_CLOSE,
    BABY,
    MODDED_ENTITY,
    UNSUPPORTED_FAMILY,
    SPECIAL_STATE,
    UNSUPPORTED_MODEL,
    UNSUPPORTED_RENDER_TYPE,
    COMPAT_SAFE_MODE,
    INCOMPATIBLE_RENDER_PIPELINE,
    RESOURCES_NOT_READY,
    AUX_TEXTURES_UNAVAILABLE,
    BATCH_TOO_SMALL,
    FULL;

    public boolean capture() {
        return this == CAPTURE;
    }
}
