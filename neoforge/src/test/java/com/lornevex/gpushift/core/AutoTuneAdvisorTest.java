/*
 * Builds off and on BenchmarkStats from fixed frame times, wraps them in a BenchmarkRunResult and
 * asks AutoTuneAdvisor for a recommendation under a given compatibility mode. Each check compares
 * one slash-joined string holding the reason, enabled flag, profile, particle scale, entity
 * distance and confidence. The cases cover clear gains, losses, noisy or flat results and the
 * extra rules for shader stacks.
 */
package com.lornevex.gpushift.core;

import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.*;

class AutoTuneAdvisorTest {
    /**
     * Four 10 ms frames, which is 100 fps, serve as the off baseline in most cases.
     */
    private static final double[] STEADY_10MS = {10, 10, 10, 10};

    private static AutoTuneRecommendation recommend(double[] off, double[] on, CompatMode compat) {
        BenchmarkStats offStats = new BenchmarkStats();
        BenchmarkStats onStats = new BenchmarkStats();
        for (double value : off) {
            offStats.addFrameMillis(value);
        }
        for (double value : on) {
            onStats.addFrameMillis(value);
        }
        // Only the two stats and the detected compat mode vary; every other field of the run
        // result is fixed.
        return AutoTuneAdvisor.recommend(new BenchmarkRunResult(true, Instant.EPOCH, 0L, BenchmarkOptions.defaults(), 0.0D,
                offStats, onStats, null, null, 0L), DetectedCompat.fromMode(compat));
    }

    // "reason/enabled/profile/particle scale/entity distance/confidence"
    private static String summary(AutoTuneRecommendation r) {
        return r.reasonKey() + "/" + r.enabled() + "/" + r.profile() + "/" + r.particleBudgetScale() + "/" + r.entityCullDistance() + "/" + r.confidence();
    }

    @Test
    void gainsRecommendALighterProfile() {
        // 9 ms against 10 ms is about 111 fps against 100, near an 11% gain, and gives
        // strong_gain. 9.7 ms is about 103 fps, near a 3% gain, and only gives modest_gain with
        // the BALANCED defaults of 0.65 and 96.
        assertEquals("strong_gain/true/PERFORMANCE/0.55/72/HIGH", summary(recommend(STEADY_10MS, new double[]{9, 9, 9, 9}, CompatMode.STANDALONE)));
        assertEquals("modest_gain/true/BALANCED/0.65/96/MEDIUM", summary(recommend(STEADY_10MS, new double[]{9.7, 9.7, 9.7, 9.7}, CompatMode.STANDALONE)));
    }

    @Test
    void lossesAndNoiseFallBackToQuality() {
        // A slower on run disables GpuShift and falls back to the QUALITY values, 0.85 and 160.
        assertEquals("regression/false/QUALITY/0.85/160/MEDIUM", summary(recommend(STEADY_10MS, new double[]{11, 11, 11, 11}, CompatMode.STANDALONE)));
        // Faster on average but worse 1% lows; then slower on average but better 1% lows.
        assertEquals("noisy/true/QUALITY/0.85/160/LOW", summary(recommend(STEADY_10MS, new double[]{5, 5, 5, 12}, CompatMode.STANDALONE)));
        // The off run averages 17.5 ms against 20 ms when on, but its worst frame is 40 ms against
        // the on run's 20 ms.
        assertEquals("noisy", recommend(new double[]{10, 10, 10, 40}, new double[]{20, 20, 20, 20}, CompatMode.STANDALONE).reasonKey());
        // Identical runs keep GpuShift enabled but still fall back to QUALITY with LOW confidence.
        assertEquals("no_gain/true/QUALITY/0.85/160/LOW", summary(recommend(STEADY_10MS, STEADY_10MS, CompatMode.STANDALONE)));
    }

    @Test
    void shaderStackKeepsSeventyPercentOfParticlesAndTurnsShaderAssistOff() {
        AutoTuneRecommendation strong = recommend(STEADY_10MS, new double[]{9, 9, 9, 9}, CompatMode.OCULUS);
        // Under Oculus the same strong gain keeps 0.7 of the particles instead of 0.55, with every
        // other field unchanged.
        assertEquals("strong_gain/true/PERFORMANCE/0.7/72/HIGH", summary(strong));
        assertFalse(strong.shaderAssistEnabled());
        assertTrue(strong.shaderSafeMode());
        // The same gain under Standalone leaves shader assist on.
        assertTrue(recommend(STEADY_10MS, new double[]{9, 9, 9, 9}, CompatMode.STANDALONE).shaderAssistEnabled());
        // With no gain, the shader stack gets the same QUALITY fallback as Standalone.
        assertEquals("no_gain/true/QUALITY/0.85/160/LOW", summary(recommend(STEADY_10MS, STEADY_10MS, CompatMode.SODIUM_OCULUS)));
    }
}
