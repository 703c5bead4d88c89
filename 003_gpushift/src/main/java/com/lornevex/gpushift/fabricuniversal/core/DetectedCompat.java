/*
 * Records which rendering mods are present and the effective mode. detect() sets the flags from
 * what is actually loaded, while fromMode() derives them from a requested mode alone.
 * hasShaderStack() reports true if either the oculus flag or the mode shows oculus.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record DetectedCompat(
    boolean sodiumLoaded,
    boolean embeddiumLoaded,
    boolean oculusLoaded,
    CompatMode mode
) {
    public static DetectedCompat standalone() {
        return new DetectedCompat(false, false, false, CompatMode.STANDALONE);
    }

    public static DetectedCompat fromMode(CompatMode requestedMode) {
        // A null or AUTO request becomes STANDALONE with all flags false; SODIUM_OCULUS gives
        // sodium true, embeddium false and oculus true.
        CompatMode effectiveMode = requestedMode == null || requestedMode == CompatMode.AUTO
            ? CompatMode.STANDALONE
            : requestedMode;

        return new DetectedCompat(
            effectiveMode == CompatMode.SODIUM || effectiveMode == CompatMode.SODIUM_OCULUS,
            effectiveMode == CompatMode.EMBEDDIUM || effectiveMode == CompatMode.EMBEDDIUM_OCULUS,
            effectiveMode == CompatMode.OCULUS ||
                effectiveMode == CompatMode.SODIUM_OCULUS ||
                effectiveMode == CompatMode.EMBEDDIUM_OCULUS,
            effectiveMode
        );
    }

    public String displayName() {
        return mode.displayName();
    }

    public boolean hasShaderStack() {
        // Checking the mode as well covers records built with oculusLoaded false but an oculus
        // mode, such as new DetectedCompat(false, false, false, OCULUS).
        return oculusLoaded ||
            mode == CompatMode.OCULUS ||
            mode == CompatMode.SODIUM_OCULUS ||
            mode == CompatMode.EMBEDDIUM_OCULUS;
    }
}
