/*
 * Contract for a particle rendering backend: intercept chooses per particle whether the backend
 * takes it, render draws for a camera and partial tick, and stats reports counters. resetResources
 * and close fall back to clear, so a backend with nothing else to release only implements clear,
 * and v2Status reports inactive unless overridden.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;

public interface GpuParticleBackend extends AutoCloseable {
	ParticleInterceptionDecision intercept(Particle particle);

	void render(Camera camera, float partialTick);

	GpuParticleLayerStats stats();

	default GpuV2StatusSnapshot v2Status() {
		return GpuV2StatusSnapshot.inactive();
	}

	void clear();

	default void resetResources() {
		this.clear();
	}

	@Override
	default void close() {
		this.clear();
	}
}
