/*
 * Contract for a swappable GPU particle renderer: it decides per particle whether to take it,
 * renders, and reports stats. Status falls back to the inactive snapshot.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;

import net.minecraft.class_4184;
import net.minecraft.class_703;

/**
 * Replaceable GPU particle backend.
 */
public interface GpuParticleBackend extends AutoCloseable {
    ParticleInterceptionDecision intercept(class_703 particle);

    void render(class_4184 camera, float partialTick);

    GpuParticleLayerStats stats();

    default GpuV2StatusSnapshot v2Status() {
        return GpuV2StatusSnapshot.inactive();
    }

    void clear();

    /** Releases backend resources; by default the same as {@link #clear()}. */
    default void resetResources() {
        clear();
    }

    /**
     * Closing only clears, so a backend needing more teardown must override close as well as
     * resetResources.
     */
    @Override
    default void close() {
        clear();
    }
}
