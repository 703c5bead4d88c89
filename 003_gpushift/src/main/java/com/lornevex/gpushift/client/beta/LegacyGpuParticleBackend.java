/*
 * Routes each particle to one of three outcomes: captured by a GPU particle layer this backend
 * owns, culled when the client runtime asks for it, or left to vanilla rendering. Rendering, stats
 * and clearing all go to that same layer.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;

final class LegacyGpuParticleBackend implements GpuParticleBackend {
    private final GpuParticleLayer layer = new GpuParticleLayer();

    @Override
    public ParticleInterceptionDecision intercept(Particle particle) {
        // Capture is tried first, so the runtime cull check only runs for particles the layer
        // declines.
        if (layer.tryCapture(particle)) return ParticleInterceptionDecision.CAPTURED;
        return GpuShiftClientRuntime.INSTANCE.shouldCullParticle(particle)
                ? ParticleInterceptionDecision.CULLED
                : ParticleInterceptionDecision.VANILLA;
    }

    @Override
    public void render(Camera camera, float partialTick) {
        layer.render(camera, partialTick);
    }

    @Override public GpuParticleLayerStats stats() { return layer.stats(); }
    @Override public void clear() { layer.clear(); }
}
