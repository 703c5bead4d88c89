/*
 * Decides whether one particle may go to the GPU particle layer. The checks run in a fixed order
 * and the first failure names the reason: a disabled layer, SAFE mode under a shader stack, full
 * capacity, the wrong category or a weather-like name, a non-vanilla package, and finally an
 * allow-list of simple class names.
 */
package com.lornevex.gpushift.core;

import java.util.Locale;
import java.util.Set;

public final class GpuParticleCapturePolicy {
    private static final String VANILLA_PARTICLE_PACKAGE = "net.minecraft.client.particle.";
    /**
     * Matched against the simple name only after the package check has confirmed the vanilla
     * particle package.
     */
    private static final Set<String> SAFE_SIMPLE_NAMES = Set.of(
        "AshParticle",
        "CampfireSmokeParticle",
        "CherryParticle",
        "FallingLeavesParticle",
        "SmokeParticle",
        "SuspendedParticle",
        "SuspendedTownParticle",
        "WhiteAshParticle"
    );

    private GpuParticleCapturePolicy() {
    }

    public static GpuParticleCaptureDecision decide(
        String className,
        ParticleCategory category,
        GpuParticleLayerConfig config,
        boolean shaderStack,
        boolean capacityFull
    ) {
        // A null config counts as disabled rather than failing.
        if (config == null || !config.gpuParticleLayerEnabled()) {
            return GpuParticleCaptureDecision.DISABLED;
        }
        // FORCE mode skips this check, so capture can go ahead under a shader stack.
        if (config.gpuParticleMode() == GpuParticleMode.SAFE && shaderStack) {
            return GpuParticleCaptureDecision.SHADER_SAFE_MODE;
        }
        if (capacityFull) {
            return GpuParticleCaptureDecision.FULL;
        }
        // The category check runs before the package check, so a modded cosmetic particle whose
        // name contains "snow" reports UNSUPPORTED_CATEGORY, not CUSTOM_PARTICLE.
        if (category != ParticleCategory.COSMETIC || looksLikeWeather(className)) {
            return GpuParticleCaptureDecision.UNSUPPORTED_CATEGORY;
        }
        // A null class name passes the weather test as false and ends here as CUSTOM_PARTICLE.
        if (className == null || !className.startsWith(VANILLA_PARTICLE_PACKAGE)) {
            return GpuParticleCaptureDecision.CUSTOM_PARTICLE;
        }
        if (!SAFE_SIMPLE_NAMES.contains(simpleName(className))) {
            return GpuParticleCaptureDecision.UNSUPPORTED_CLASS;
        }
        return GpuParticleCaptureDecision.CAPTURE;
    }

    /**
     * "net.minecraft.client.particle.SmokeParticle" gives "SmokeParticle"; a name without a dot is
     * returned unchanged.
     */
    private static String simpleName(String className) {
        int lastDot = className.lastIndexOf('.');
        return lastDot >= 0 ? className.substring(lastDot + 1) : className;
    }

    /**
     * Case-insensitive substring match on the full class name, package included.
     */
    private static boolean looksLikeWeather(String className) {
        if (className == null) {
            return false;
        }
        String lower = className.toLowerCase(Locale.ROOT);
        return lower.contains("rain") || lower.contains("snow") || lower.contains("weather");
    }
}
