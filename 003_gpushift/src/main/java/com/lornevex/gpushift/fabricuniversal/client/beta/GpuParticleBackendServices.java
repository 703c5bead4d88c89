package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;

import java.util.Objects;

import net.minecraft.class_4184;
import net.minecraft.class_703;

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

    public static ParticleInterceptionDecision intercept(class_703 particle) {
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
