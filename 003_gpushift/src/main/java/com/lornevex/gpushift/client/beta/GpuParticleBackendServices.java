package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;

import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;

public final class GpuParticleBackendServices {
	private static GpuParticleBackend backend = new LegacyGpuParticleBackend();

	private GpuParticleBackendServices() {
	}

	public static synchronized void install(GpuParticleBackend replacement) {
		Objects.requireNonNull(replacement, "replacement");
		GpuParticleBackend previous = backend;
		backend = replacement;
		if (previous != replacement) {
			previous.close();
		}
	}

	public static ParticleInterceptionDecision intercept(Particle particle) {
		return backend.intercept(particle);
	}

	public static void render(Camera camera, float partialTick) {
		backend.render(camera, partialTick);
	}

	public static GpuParticleLayerStats stats() {
		return backend.stats();
	}

	public static GpuV2StatusSnapshot v2Status() {
		return backend.v2Status();
	}

	public static void clear() {
		backend.clear();
	}

	public static void resetResources() {
		backend.resetResources();
	}
}
