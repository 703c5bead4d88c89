/*
 * Checks whether a particle class, given by its full name, may be captured by the V2 path.
 */
package com.lornevex.gpushift.core;

import java.util.Set;

public final class GpuV2CapturePolicy {
    private static final String VANILLA_PACKAGE = "net.minecraft.client.particle.";
    private static final Set<String> SAFE_SIMPLE_NAMES = Set.of(
            "SmokeParticle",
            "AshParticle",
            "WhiteAshParticle",
            "SuspendedParticle",
            "SuspendedTownParticle"
    );

    private GpuV2CapturePolicy() {
    }

    public static boolean supports(String className) {
        if (className == null || !className.startsWith(VANILLA_PACKAGE)) {
            return false;
        }
        // Only the text after the last dot is compared, and it must match exactly, so a name such
        // as 'Outer$Inner' matches only if that whole string is listed.
        int separator = className.lastIndexOf('.');
        String simpleName = separator >= 0 ? className.substring(separator + 1) : className;
        return SAFE_SIMPLE_NAMES.contains(simpleName);
    }
}
