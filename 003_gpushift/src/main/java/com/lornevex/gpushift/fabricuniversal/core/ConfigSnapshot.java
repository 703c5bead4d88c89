/*
 * Immutable client settings. Every construction path ends in the compact constructor. That
 * constructor turns a null profile into BALANCED and a null compat mode into AUTO, clamps the
 * particle budget scale to the range 0 to 1, and raises the entity cull distance to at least 16.
 * The with* methods copy every other field unchanged. A maintainer adding a field must update each
 * with* method and both constructors.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record ConfigSnapshot(
    boolean enabled,
    Profile profile,
    boolean overlayEnabled,
    boolean adaptiveMode,
    CompatMode compatMode,
    boolean shaderAssistEnabled,
    double particleBudgetScale,
    int entityCullDistance,
    boolean quickSetupShown,
    boolean sodiumOptionsPageEnabled,
    boolean smartEntityCulling,
    boolean particleCategoryBudgeting,
    boolean governorDebugCounters
) {
    public ConfigSnapshot(
        boolean enabled,
        Profile profile,
        boolean overlayEnabled,
        boolean adaptiveMode,
        CompatMode compatMode,
        boolean shaderAssistEnabled,
        double particleBudgetScale,
        int entityCullDistance,
        boolean quickSetupShown,
        boolean sodiumOptionsPageEnabled
    ) {
        // The three extra flags are filled with smart culling on, category budgeting on and debug
        // counters off, the same values defaults() uses.
        this(enabled, profile, overlayEnabled, adaptiveMode, compatMode, shaderAssistEnabled, particleBudgetScale,
            entityCullDistance, quickSetupShown, sodiumOptionsPageEnabled, true, true, false);
    }

    public ConfigSnapshot {
        profile = profile == null ? Profile.BALANCED : profile;
        compatMode = compatMode == null ? CompatMode.AUTO : compatMode;
        // For example, 1.4 becomes 1.0 and -0.2 becomes 0.0.
        particleBudgetScale = clamp(particleBudgetScale, 0.0D, 1.0D);
        // Only a lower bound applies: 8 becomes 16, while 500 stays 500.
        entityCullDistance = Math.max(16, entityCullDistance);
    }

    public static ConfigSnapshot defaults() {
        return new ConfigSnapshot(
            true,
            Profile.BALANCED,
            true,
            true,
            CompatMode.AUTO,
            true,
            0.65D,
            96,
            false,
            true,
            true,
            true,
            false
        );
    }

    /**
     * Each copy passes through the compact constructor again; already-normalised values come
     * through unchanged.
     */
    public ConfigSnapshot withEnabled(boolean nextEnabled) {
        return new ConfigSnapshot(nextEnabled, profile, overlayEnabled, adaptiveMode, compatMode,
            shaderAssistEnabled, particleBudgetScale, entityCullDistance, quickSetupShown, sodiumOptionsPageEnabled,
            smartEntityCulling, particleCategoryBudgeting, governorDebugCounters);
    }

    /**
     * withProfile(null) gives BALANCED through the compact constructor.
     */
    public ConfigSnapshot withProfile(Profile nextProfile) {
        return new ConfigSnapshot(enabled, nextProfile, overlayEnabled, adaptiveMode, compatMode,
            shaderAssistEnabled, particleBudgetScale, entityCullDistance, quickSetupShown, sodiumOptionsPageEnabled,
            smartEntityCulling, particleCategoryBudgeting, governorDebugCounters);
    }

    public ConfigSnapshot withSmartEntityCulling(boolean nextSmartEntityCulling) {
        return new ConfigSnapshot(enabled, profile, overlayEnabled, adaptiveMode, compatMode,
            shaderAssistEnabled, particleBudgetScale, entityCullDistance, quickSetupShown, sodiumOptionsPageEnabled,
            nextSmartEntityCulling, particleCategoryBudgeting, governorDebugCounters);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
