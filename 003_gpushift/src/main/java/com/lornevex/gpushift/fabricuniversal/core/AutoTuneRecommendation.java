/*
 * Holds the settings an auto-tune run proposes, together with the measurements and confidence
 * behind them. Missing or out-of-range inputs are normalised on construction.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record AutoTuneRecommendation(
        boolean enabled,
        Profile profile,
        double particleBudgetScale,
        int entityCullDistance,
        boolean shaderAssistEnabled,
        boolean shaderSafeMode,
        String reasonKey,
        double fpsDeltaPercent,
        double frameMillisDelta,
        AutoTuneConfidence confidence) {
    /**
     * Examples: a scale of 1.3 becomes 1.0, a cull distance of 8 becomes 16, and a blank or null
     * reason becomes "no_gain". A null profile becomes BALANCED and a null confidence becomes LOW.
     */
    public AutoTuneRecommendation {
        profile = profile == null ? Profile.BALANCED : profile;
        particleBudgetScale = Math.max(0.0D, Math.min(1.0D, particleBudgetScale));
        entityCullDistance = Math.max(16, entityCullDistance);
        reasonKey = reasonKey == null || reasonKey.isBlank() ? "no_gain" : reasonKey;
        confidence = confidence == null ? AutoTuneConfidence.LOW : confidence;
    }

    /**
     * Shorter form for callers that give no confidence; it always records LOW.
     */
    public AutoTuneRecommendation(boolean enabled, Profile profile, double particleBudgetScale, int entityCullDistance,
            boolean shaderAssistEnabled, boolean shaderSafeMode, String reasonKey, double fpsDeltaPercent,
            double frameMillisDelta) {
        this(enabled, profile, particleBudgetScale, entityCullDistance, shaderAssistEnabled, shaderSafeMode,
                reasonKey, fpsDeltaPercent, frameMillisDelta, AutoTuneConfidence.LOW);
    }

    /**
     * Prefixes the reason, so "strong_gain" becomes "gpushift.autotune.reason.strong_gain".
     */
    public String reasonTranslationKey() {
        return "gpushift.autotune.reason." + reasonKey;
    }
}
