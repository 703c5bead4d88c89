/*
 * Outcomes of particle capture: CAPTURE, or the reason a particle falls back.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuParticleCaptureDecision {
    CAPTURE,
    DISABLED,
    SHADER_SAFE_MODE,
    FULL,
    UNSUPPORTED_CATEGORY,
    UNSUPPORTED_CLASS,
    CUSTOM_PARTICLE
}
