/*
 * Turns one benchmark run's off-versus-on comparison into an auto-tune recommendation. It reads
 * the average FPS change, the frame-time change and both passes' 1% low FPS. It takes the first
 * matching branch in this order: regression, strong gain, modest gain, noisy, no gain. Afterwards
 * it raises the particle budget if a shader stack was detected.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class AutoTuneAdvisor {
    /**
     * Compared against fpsDeltaPercent as percent values, so 5.0 means a 5% FPS gain and -3.0 a 3%
     * loss.
     */
    private static final double STRONG_GAIN_PERCENT = 5.0D;
    private static final double MODEST_GAIN_PERCENT = 2.0D;
    private static final double REGRESSION_PERCENT = -3.0D;

    private AutoTuneAdvisor() {
    }

    public static AutoTuneRecommendation recommend(BenchmarkRunResult result, DetectedCompat compat) {
        // A null result reads as zero everywhere, so it skips every earlier branch and ends in
        // no_gain.
        double delta = result == null ? 0.0D : result.fpsDeltaPercent();
        double frameDelta = result == null ? 0.0D : result.frameMillisDelta();
        double offLow = result == null ? 0.0D : result.offStats().onePercentLowFps();
        double onLow = result == null ? 0.0D : result.onStats().onePercentLowFps();
        // lowWorse needs a positive off-pass low, so a zero baseline never counts as worse;
        // lowBetter has no such guard, so any positive on-pass low beats a zero off-pass low.
        boolean lowWorse = offLow > 0.0D && onLow < offLow;
        boolean lowBetter = onLow > offLow;
        // A loss beyond -3% with a better 1% low skips the regression branch and the gain
        // branches, so it lands in noisy.
        boolean noisy = lowWorse || (delta < REGRESSION_PERCENT && lowBetter);
        boolean shaders = compat != null && compat.hasShaderStack();

        AutoTuneRecommendation recommendation;
        // Worked cases: delta -4 with lows 50 off and 45 on is a regression and disables the
        // feature; delta 6 with equal lows is strong_gain, because lowWorse needs the on low to be
        // strictly lower.
        if (delta < REGRESSION_PERCENT && !lowBetter) {
            recommendation = new AutoTuneRecommendation(false, Profile.QUALITY, 0.85D, 160, !shaders, shaders,
                    "regression", delta, frameDelta, AutoTuneConfidence.MEDIUM);
        } else if (delta >= STRONG_GAIN_PERCENT && !lowWorse) {
            recommendation = new AutoTuneRecommendation(true, Profile.PERFORMANCE, 0.55D, 72, !shaders, shaders,
                    "strong_gain", delta, frameDelta, AutoTuneConfidence.HIGH);
        } else if (delta >= MODEST_GAIN_PERCENT && !lowWorse) {
            recommendation = new AutoTuneRecommendation(true, Profile.BALANCED, 0.65D, 96, !shaders, shaders,
                    "modest_gain", delta, frameDelta, AutoTuneConfidence.MEDIUM);
        } else if (noisy) {
            recommendation = new AutoTuneRecommendation(true, Profile.QUALITY, 0.85D, 160, !shaders, shaders,
                    "noisy", delta, frameDelta, AutoTuneConfidence.LOW);
        } else {
            recommendation = new AutoTuneRecommendation(true, Profile.QUALITY, 0.85D, 160, !shaders, shaders,
                    "no_gain", delta, frameDelta, AutoTuneConfidence.LOW);
        }

        // With a shader stack, keep a higher particle budget and force shader-safe mode.
        if (shaders && recommendation.particleBudgetScale() < 0.70D) {
            // Only the PERFORMANCE (0.55) and BALANCED (0.65) outcomes fall below 0.70. With
            // shaders present the flags were already false and true, so in practice this rebuild
            // changes only the scale.
            return new AutoTuneRecommendation(
                    recommendation.enabled(),
                    recommendation.profile(),
                    0.70D,
                    recommendation.entityCullDistance(),
                    false,
                    true,
                    recommendation.reasonKey(),
                    recommendation.fpsDeltaPercent(),
                    recommendation.frameMillisDelta(),
                    recommendation.confidence());
        }
        return recommendation;
    }
}
