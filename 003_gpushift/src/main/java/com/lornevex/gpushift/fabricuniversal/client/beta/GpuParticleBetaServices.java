/*
 * Static access point for GPU particle layer settings. A default in-memory store is active until
 * initialize replaces it, and config() reads whichever store is current with no further
 * processing. The config screen writes through settings() and reads back through config().
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode;

public final class GpuParticleBetaServices {
    private static GpuParticleBetaSettings settings = new DefaultSettings();

    private GpuParticleBetaServices() {
    }

    /**
     * Null puts a fresh default store in place, so values set on an earlier default store are
     * lost.
     */
    public static void initialize(GpuParticleBetaSettings betaSettings) {
        settings = betaSettings == null ? new DefaultSettings() : betaSettings;
    }

    public static GpuParticleBetaSettings settings() {
        return settings;
    }

    public static GpuParticleLayerConfig config() {
        return settings.gpuParticleConfig();
    }

    /**
     * Rebuilds the immutable config on each setter, copying the other three fields; it stores mode
     * and maxInstances exactly as given, with no checks.
     */
    private static final class DefaultSettings implements GpuParticleBetaSettings {
        private GpuParticleLayerConfig config = GpuParticleLayerConfig.defaults();

        @Override
        public GpuParticleLayerConfig gpuParticleConfig() {
            return config;
        }

        @Override
        public void setGpuParticleLayerEnabled(boolean enabled) {
            config = new GpuParticleLayerConfig(enabled, config.gpuParticleMode(),
                    config.gpuParticleMaxInstances(), config.gpuParticleDebugOverlay());
        }

        @Override
        public void setGpuParticleMode(GpuParticleMode mode) {
            config = new GpuParticleLayerConfig(config.gpuParticleLayerEnabled(), mode,
                    config.gpuParticleMaxInstances(), config.gpuParticleDebugOverlay());
        }

        @Override
        public void setGpuParticleMaxInstances(int maxInstances) {
            config = new GpuParticleLayerConfig(config.gpuParticleLayerEnabled(), config.gpuParticleMode(),
                    maxInstances, config.gpuParticleDebugOverlay());
        }

        @Override
        public void setGpuParticleDebugOverlay(boolean enabled) {
            config = new GpuParticleLayerConfig(config.gpuParticleLayerEnabled(), config.gpuParticleMode(),
                    config.gpuParticleMaxInstances(), enabled);
        }
    }
}
