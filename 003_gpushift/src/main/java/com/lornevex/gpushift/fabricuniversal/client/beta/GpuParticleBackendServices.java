/*
 * Static front for the active particle backend. Intercept first checks Sable sub-level protection
 * and otherwise forwards to the backend; every other call forwards directly. The Legacy backend is
 * active until install swaps it out and closes the one it replaces.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.fabricuniversal.core.SableParticleCompat;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.ParticleAccessor;

import java.util.Objects;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_4184;
import net.minecraft.class_703;

public final class GpuParticleBackendServices {
    /**
     * The two Minecraft types are handed over as the level and position parameter types; mod
     * presence is asked through the client platform only when the lambda runs, and failures go to
     * the shared logger as warnings.
     */
    private static final SableParticleCompat SABLE_COMPAT = new SableParticleCompat(
            class_1937.class,
            class_2382.class,
            modId -> GpuShiftClientServices.platform().isModLoaded(modId),
            (message, error) -> GpuShift.LOGGER.warn(message, error)
    );

    private static GpuParticleBackend backend = new LegacyGpuParticleBackend();

    private GpuParticleBackendServices() {
    }

    /**
     * Synchronized so that two installs cannot both close the same previous backend; reinstalling
     * the current instance leaves it open.
     */
    public static synchronized void install(GpuParticleBackend replacement) {
        Objects.requireNonNull(replacement, "replacement");
        GpuParticleBackend previous = backend;
        backend = replacement;
        if (previous != replacement) {
            previous.close();
        }
    }

    /**
     * A protected particle gets VANILLA without ever reaching the backend; its position is built
     * from the particle's x, y, z read through the mixin accessor.
     */
    public static ParticleInterceptionDecision intercept(class_703 particle) {
        // A null particle skips the Sable check and is passed straight to the backend.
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

        return backend.intercept(particle);
    }

    public static void render(class_4184 camera, float partialTick) {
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
