/*
 * Static facade that forwards particle interception, rendering, stats and clearing to one
 * installed GpuParticleBackend, starting with LegacyGpuParticleBackend. install swaps the backend
 * under the class lock and closes the one it replaced. Before interception reaches the backend, a
 * Sable compatibility check can force a particle onto the vanilla path.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.core.SableParticleCompat;
import com.lornevex.gpushift.mixin.beta.ParticleAccessor;

import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

public final class GpuParticleBackendServices {
	/**
	 * The compat helper gets the Level and Vec3i classes plus two callbacks: a mod-loaded query
	 * through the client platform, and a logger for warnings together with their failure.
	 */
	private static final SableParticleCompat SABLE_COMPAT = new SableParticleCompat(
			Level.class,
			Vec3i.class,
			modId -> GpuShiftClientServices.platform().isModLoaded(modId),
			(message, failure) -> GpuShift.LOGGER.warn(message, failure));

	private static GpuParticleBackend backend = new LegacyGpuParticleBackend();

	private GpuParticleBackendServices() {
	}

	public static synchronized void install(GpuParticleBackend replacement) {
		Objects.requireNonNull(replacement, "replacement");
		// The new backend is installed before the old one is closed; reinstalling the same
		// instance skips close, which would otherwise clear the backend that stays active.
		GpuParticleBackend previous = backend;
		backend = replacement;
		if (previous != replacement) {
			previous.close();
		}
	}

	public static ParticleInterceptionDecision intercept(Particle particle) {
		// A null particle skips the compat check and goes straight to the backend.
		if (particle != null && SABLE_COMPAT.isPresent()) {
			ParticleAccessor access = (ParticleAccessor) particle;
			// The block position is found by flooring the particle's coordinates, e.g. (1.7, -0.2,
			// 3.0) gives (1, -1, 3); a protected particle returns VANILLA and never reaches the
			// backend.
			if (SABLE_COMPAT.protects(particle, access.gpushift$getLevel(), BlockPos.containing(access.gpushift$getX(), access.gpushift$getY(), access.gpushift$getZ()))) {
				return ParticleInterceptionDecision.VANILLA;
			}
		}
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
