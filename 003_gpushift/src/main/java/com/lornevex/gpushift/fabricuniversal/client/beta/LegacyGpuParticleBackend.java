package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.fabricuniversal.core.SableParticleCompat;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.ParticleAccessor;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_4184;
import net.minecraft.class_703;

final class LegacyGpuParticleBackend implements GpuParticleBackend {
    private static final SableParticleCompat SABLE_COMPAT = new SableParticleCompat(
            class_1937.class,
            class_2382.class,
            modId -> GpuShiftClientServices.platform().isModLoaded(modId),
            (message, error) -> GpuShift.LOGGER.warn(message, error)
    );

    private final GpuParticleLayer layer = new GpuParticleLayer();

    @Override
    public ParticleInterceptionDecision intercept(class_703 particle) {
        if (particle != null && SABLE_COMPAT.isPresent()) {
            ParticleAccessor access = (ParticleAccessor) particle;
            if (SABLE_COMPAT.protects(
                    particle,
                    access.gpushift$getLevel(),
                    class_2338.method_49637(
                            access.gpushift$getX(),
                            access.gpushift$getY(),
                            access.gpushift$getZ()
                    )
            )) {
                return ParticleInterceptionDecision.VANILLA;
            }
        }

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
