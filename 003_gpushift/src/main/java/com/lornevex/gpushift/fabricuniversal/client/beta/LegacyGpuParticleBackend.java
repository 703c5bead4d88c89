/*
 * Particle backend that delegates capture, drawing, statistics and clearing to one
 * GpuParticleLayer it owns. For each particle it first lets the layer try to take it. If the layer
 * does not, it asks the shared client runtime whether to cull the particle, and otherwise leaves
 * it to vanilla handling.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;

import net.minecraft.class_4184;
import net.minecraft.class_703;

final class LegacyGpuParticleBackend implements GpuParticleBackend {
    private final GpuParticleLayer layer = new GpuParticleLayer();

    @Override
    public ParticleInterceptionDecision intercept(class_703 particle) {
        // Capture is tried first, so a particle the layer takes is never checked for culling.
        if (layer.tryCapture(particle)) {
            return ParticleInterceptionDecision.CAPTURED;
        }
        return GpuShiftClientRuntime.INSTANCE.shouldCullParticle(particle)
                ? ParticleInterceptionDecision.CULLED
                : ParticleInterceptionDecision.VANILLA;
    }

    @Override
    public void render(class_4184 camera, float partialTick) {
        layer.render(camera, partialTick);
    }

    @Override
    public GpuParticleLayerStats stats() {
        return layer.stats();
    }

    @Override
    public void clear() {
        layer.clear();
    }
}
