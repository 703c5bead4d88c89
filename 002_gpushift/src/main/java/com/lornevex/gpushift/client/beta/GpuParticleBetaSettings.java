/*
 * Contract for reading the GPU particle layer config snapshot and for changing its enabled flag,
 * mode, instance cap and debug overlay; GpuParticleBetaServices holds the active implementation.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleMode;

public interface GpuParticleBetaSettings {
    GpuParticleLayerConfig gpuParticleConfig();

    void setGpuParticleLayerEnabled(boolean enabled);

    void setGpuParticleMode(GpuParticleMode mode);

    void setGpuParticleMaxInstances(int maxInstances);

    void setGpuParticleDebugOverlay(boolean enabled);
}
