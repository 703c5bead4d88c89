/*
 * Holds the single GpuV2UiBridge the UI talks to, starting with a built-in no-op bridge and
 * replaced through install. The no-op reports unavailable, default config and inactive status and
 * mob stats, and ignores every setter; every other member falls back to the interface defaults.
 * bridge() is read on each access, so callers see a replacement as soon as it is installed.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleBackendMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;

import java.util.Objects;

public final class GpuV2UiServices {
    /**
     * Overrides only the abstract bridge members; everything else comes from GpuV2UiBridge's
     * defaults.
     */
    private static final GpuV2UiBridge NOOP = new GpuV2UiBridge() {
        @Override
        public boolean available() {
            return false;
        }

        @Override
        public GpuV2BetaConfig config() {
            return GpuV2BetaConfig.defaults();
        }

        @Override
        public GpuV2StatusSnapshot status() {
            return GpuV2StatusSnapshot.inactive();
        }

        @Override
        public GpuMobLayerStats mobStatus() {
            return GpuMobLayerStats.inactive();
        }

        @Override
        public void setBackend(GpuParticleBackendMode backend) {
        }

        @Override
        public void setBottleneckDetectorEnabled(boolean enabled) {
        }

        @Override
        public void setGpuMobLayerEnabled(boolean enabled) {
        }

        @Override
        public void setGpuMobMode(GpuMobMode mode) {
        }

        @Override
        public void setGpuMobStartDistance(int blocks) {
        }

        @Override
        public void setGpuMobMaxInstances(int count) {
        }

        @Override
        public void setGpuMobDebugOverlay(boolean enabled) {
        }

        @Override
        public void resetTransientResources() {
        }
    };

    /**
     * Shared by all callers; nothing in this class restores NOOP once another bridge has been
     * installed.
     */
    private static GpuV2UiBridge bridge = NOOP;

    private GpuV2UiServices() {
    }

    public static void install(GpuV2UiBridge replacement) {
        // A null replacement throws NullPointerException with the message "replacement" and leaves
        // the current bridge in place.
        bridge = Objects.requireNonNull(replacement, "replacement");
    }

    public static GpuV2UiBridge bridge() {
        return bridge;
    }
}
