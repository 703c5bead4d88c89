/*
 * Holds the particle layer settings, normalized on construction. defaults() turns on the layer and
 * the debug overlay; startupSafe() leaves both off. Both use SAFE mode and 8192 instances.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record GpuParticleLayerConfig(boolean gpuParticleLayerEnabled, GpuParticleMode gpuParticleMode,
        int gpuParticleMaxInstances, boolean gpuParticleDebugOverlay) {
    public GpuParticleLayerConfig {
        gpuParticleMode = gpuParticleMode == null ? GpuParticleMode.SAFE : gpuParticleMode;
        // A null mode becomes SAFE, and the instance cap is clamped to 256..65536: 100 becomes 256
        // and 100000 becomes 65536.
        gpuParticleMaxInstances = Math.max(256, Math.min(65536, gpuParticleMaxInstances));
    }

    public static GpuParticleLayerConfig defaults() {
        return new GpuParticleLayerConfig(true, GpuParticleMode.SAFE, 8192, true);
    }

    public static GpuParticleLayerConfig startupSafe() {
        return new GpuParticleLayerConfig(false, GpuParticleMode.SAFE, 8192, false);
    }
}
