/*
 * Counters for the GPU particle layer plus the last fallback reason; inactive() gives all zeros
 * with DISABLED.
 */
package com.lornevex.gpushift.core;

public record GpuParticleLayerStats(
    boolean active,
    int activeInstances,
    long capturedTotal,
    long fallbackTotal,
    long drawnLastFrame,
    GpuParticleCaptureDecision lastFallbackReason
) {
    public static GpuParticleLayerStats inactive() {
        return new GpuParticleLayerStats(false, 0, 0L, 0L, 0L, GpuParticleCaptureDecision.DISABLED);
    }
}
