package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.core.SableParticleCompat;
import com.lornevex.gpushift.mixin.beta.ParticleAccessor;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

final class LegacyGpuParticleBackend implements GpuParticleBackend {
    private static final SableParticleCompat SABLE_COMPAT = new SableParticleCompat(
            Level.class,
            Vec3i.class,
            modId -> GpuShiftClientServices.platform().isModLoaded(modId),
            (message, failure) -> GpuShift.LOGGER.warn(message, failure));
    private final GpuParticleLayer layer = new GpuParticleLayer();

    @Override
    public ParticleInterceptionDecision intercept(Particle particle) {
        if (particle != null && SABLE_COMPAT.isPresent()) {
            ParticleAccessor access = (ParticleAccessor) particle;
            if (SABLE_COMPAT.protects(particle, access.gpushift$getLevel(), BlockPos.containing(access.gpushift$getX(), access.gpushift$getY(), access.gpushift$getZ()))) {
                return ParticleInterceptionDecision.VANILLA;
            }
        }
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
