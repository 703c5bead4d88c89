/*
 * Read and write access to the four GPU particle layer values held in GpuParticleLayerConfig.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode;

public interface GpuParticleBetaSettings {
    GpuParticleLayerConfig gpuParticleConfig();

    void setGpuParticleLayerEnabled(boolean enabled);

    void setGpuParticleMode(GpuParticleMode mode);

    void setGpuParticleMaxInstances(int maxInstances);

    void setGpuParticleDebugOverlay(boolean enabled);
}
