/*
 * Turns a finished benchmark result into an auto-tune recommendation by comparing the average FPS
 * change with the 1% low FPS of the off and on passes. Branches are checked in order, so a
 * regression wins over any gain, and a gain is not accepted when the 1% low got worse. A shader
 * stack then raises the particle floor.
 */
package com.lornevex.gpushift.core;

public final class AutoTuneAdvisor {
    /**
     * Thresholds are percentages of FPS change. A REGRESSION_PERCENT of -3.0 means the
     * optimizations lost more than 3%.
     */
    private static final double STRONG_GAIN_PERCENT = 5.0;
    private static final double MODEST_GAIN_PERCENT = 2.0;
    private static final double REGRESSION_PERCENT = -3.0;

    private AutoTuneAdvisor() {
    }

    /**
     * A null result reads as zero everywhere, which matches none of the first four branches and
     * yields no_gain. Example: a 6% gain with 1% lows of 50 off and 55 on picks PERFORMANCE with
     * 0.55 particles and 72 blocks; under a shader stack the scale is then raised to 0.70.
     */
    public static AutoTuneRecommendation recommend(BenchmarkRunResult result, DetectedCompat compat) {
        double delta = result == null ? 0.0 : result.fpsDeltaPercent();
        double frameDelta = result == null ? 0.0 : result.frameMillisDelta();
        double offLow = result == null ? 0.0 : result.offStats().onePercentLowFps();
        double onLow = result == null ? 0.0 : result.onStats().onePercentLowFps();
        // lowFpsWorse needs a positive off value, so a missing off low of 0.0 never counts as
        // worse. noisy also covers an FPS drop whose 1% low still improved.
        boolean lowFpsWorse = offLow > 0.0 && onLow < offLow;
        boolean lowFpsBetter = onLow > offLow;
        boolean noisy = lowFpsWorse || (delta < REGRESSION_PERCENT && lowFpsBetter);
        boolean shaderStack = compat != null && compat.hasShaderStack();

        AutoTuneRecommendation base;
        if (delta < REGRESSION_PERCENT && !lowFpsBetter) {
            base = new AutoTuneRecommendation(
                    false,
                    Profile.QUALITY,
                    0.85,
                    160,
                    !shaderStack,
                    shaderStack,
                    "regression",
                    delta,
                    frameDelta,
                    AutoTuneConfidence.MEDIUM);
        } else if (delta >= STRONG_GAIN_PERCENT && !lowFpsWorse) {
            base = new AutoTuneRecommendation(
                    true,
                    Profile.PERFORMANCE,
                    0.55,
                    72,
                    !shaderStack,
                    shaderStack,
                    "strong_gain",
                    delta,
                    frameDelta,
                    AutoTuneConfidence.HIGH);
        } else if (delta >= MODEST_GAIN_PERCENT && !lowFpsWorse) {
            base = new AutoTuneRecommendation(
                    true,
                    Profile.BALANCED,
                    0.65,
                    96,
                    !shaderStack,
                    shaderStack,
                    "modest_gain",
                    delta,
                    frameDelta,
                    AutoTuneConfidence.MEDIUM);
        } else if (noisy) {
            base = new AutoTuneRecommendation(
                    true,
                    Profile.QUALITY,
                    0.85,
                    160,
                    !shaderStack,
                    shaderStack,
                    "noisy",
                    delta,
                    frameDelta,
                    AutoTuneConfidence.LOW);
        } else {
            base = new AutoTuneRecommendation(
                    true,
                    Profile.QUALITY,
                    0.85,
                    160,
                    !shaderStack,
                    shaderStack,
                    "no_gain",
                    delta,
                    frameDelta,
                    AutoTuneConfidence.LOW);
        }

        // Under a shader stack, keep at least 70% of particles and turn shader assist off.
        if (shaderStack && base.particleBudgetScale() < 0.70) {
            // Only the two gain branches fall below 0.70 (0.55 and 0.65), so only they are rebuilt
            // here. The other branches keep their own values.
            return new AutoTuneRecommendation(
                    base.enabled(),
                    base.profile(),
                    0.70,
                    base.entityCullDistance(),
                    false,
                    true,
                    base.reasonKey(),
                    base.fpsDeltaPercent(),
                    base.frameMillisDelta(),
                    base.confidence());
        }
        return base;
    }
}
