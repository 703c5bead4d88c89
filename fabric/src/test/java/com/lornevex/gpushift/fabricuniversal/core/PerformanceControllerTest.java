/*
 * Checks the RenderBudget computed from a config, frame stats, detected compat and an optional
 * bottleneck snapshot. The budget helper turns each result into scale/distance/source text, so one
 * string checks all three. A null state calls the four-argument form with no snapshot. The tests
 * cover profile baselines, adaptive pressure, the bottleneck's choice of what shrinks, and the
 * shader stack's changes.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PerformanceControllerTest {
    private static final DetectedCompat STD = DetectedCompat.standalone();
    private static final DetectedCompat SHADERS = DetectedCompat.fromMode(CompatMode.SODIUM_OCULUS);
    private static final FrameStats SMOOTH = FrameStats.of(10.0D, 100.0D);
    // 30 ms is more than 20% over every profile's target.
    private static final FrameStats SLOW = FrameStats.of(30.0D, 33.0D);

    private static ConfigSnapshot config(Profile profile, boolean adaptive, double particleScale, int entityDistance) {
        // Only profile, adaptive mode, particle scale and entity distance vary; the six other
        // constructor values are the same in every test.
        return new ConfigSnapshot(true, profile, false, adaptive, CompatMode.AUTO, true, particleScale, entityDistance, true, true);
    }

    // "particle scale/entity distance/source code" of the budget.
    private static String budget(ConfigSnapshot config, FrameStats stats, DetectedCompat compat, BottleneckState state) {
        BottleneckSnapshot bottleneck = state == null ? null : new BottleneckSnapshot(true, state, 30.0D, 20.0D, 60);
        RenderBudget budget = new PerformanceController().calculateBudget(config, stats, compat, bottleneck);
        return budget.particleBudgetScale() + "/" + budget.entityCullDistance() + "/" + budget.sourceCode();
    }

    @Test
    void profilesSetTheBudgetWithoutPressure() {
        // With frames on target, QUALITY raises the configured 0.65/96 to 0.85/128 and PERFORMANCE
        // lowers it to 0.45/72, while BALANCED keeps it.
        assertEquals("0.85/128/QLT+STD", budget(config(Profile.QUALITY, true, 0.65D, 96), SMOOTH, STD, null));
        assertEquals("0.65/96/BAL+STD", budget(config(Profile.BALANCED, true, 0.65D, 96), SMOOTH, STD, null));
        assertEquals("0.45/72/PRF+STD", budget(config(Profile.PERFORMANCE, true, 0.65D, 96), SMOOTH, STD, null));
        assertEquals("1.0/72/PRF+STD", budget(config(Profile.PERFORMANCE, true, 1.0D, 96), SMOOTH, STD, null), "particle budget off");
        assertEquals(RenderBudget.neutral(), new PerformanceController()
                .calculateBudget(config(Profile.PERFORMANCE, true, 0.65D, 96).withEnabled(false), SLOW, STD));
        // The frame-time target of each profile, the overlay's "Budget" row.
        assertEquals(List.of(22.2D, 16.7D, 14.0D), Stream.of(Profile.QUALITY, Profile.BALANCED, Profile.PERFORMANCE)
                .map(new PerformanceController()::targetFrameMillis).toList());
    }

    @Test
    void framePressureShrinksTheBudgetOnlyInAdaptiveMode() {
        RenderBudget pressed = new PerformanceController().calculateBudget(config(Profile.BALANCED, true, 0.65D, 96), SLOW, STD);
        assertEquals(0.8D, pressed.framePressure(), 1e-9);
        // SLOW under BALANCED with adaptive on gives pressure 0.8, drops 0.65/96 to 0.45/80 and
        // adds ADP to the source. With adaptive off, nothing changes.
        assertEquals("0.45/80/BAL+ADP+STD", budget(config(Profile.BALANCED, true, 0.65D, 96), SLOW, STD, null));
        assertEquals("0.65/96/BAL+STD", budget(config(Profile.BALANCED, false, 0.65D, 96), SLOW, STD, null));
        // 18 ms is less than 20% over 16.7 ms.
        assertEquals("0.65/96/BAL+STD", budget(config(Profile.BALANCED, true, 0.65D, 96), FrameStats.of(18.0D, 55.0D), STD, null));
        // A configured 0.3/50 under PERFORMANCE pressure ends at 0.25/48, so neither value falls
        // below those numbers.
        assertEquals("0.25/48/PRF+ADP+STD", budget(config(Profile.PERFORMANCE, true, 0.3D, 50), SLOW, STD, null), "floors");
    }

    @Test
    void bottleneckDecidesWhatPressureShrinks() {
        ConfigSnapshot balanced = config(Profile.BALANCED, true, 0.65D, 96);
        // With the same SLOW frames, CPU_BOUND shrinks only the distance, from 96 to 80. GPU_BOUND
        // cuts particles to 0.45 and the distance only to 88, MIXED shrinks both, and HEADROOM
        // shrinks neither and drops ADP. Each state adds its own suffix to the source.
        assertEquals("0.65/80/BAL+ADP+STD+CPU", budget(balanced, SLOW, STD, BottleneckState.CPU_BOUND));
        assertEquals("0.45/88/BAL+ADP+STD+GPU", budget(balanced, SLOW, STD, BottleneckState.GPU_BOUND));
        assertEquals("0.45/80/BAL+ADP+STD+MIX", budget(balanced, SLOW, STD, BottleneckState.MIXED));
        assertEquals("0.65/96/BAL+STD+HDR", budget(balanced, SLOW, STD, BottleneckState.HEADROOM));
    }

    @Test
    void shaderStackRelaxesTheBudgetAndTurnsShaderAssistOff() {
        ConfigSnapshot performance = config(Profile.PERFORMANCE, true, 0.65D, 96);
        // 0.45 / 72 from the profile, 56 after CPU pressure, then +0.10 and at least 64 blocks.
        assertEquals("0.55/64/PRF+ADP+SOC+CPU", budget(performance, SLOW, SHADERS, BottleneckState.CPU_BOUND));
        // Shader assist stays active on a standalone setup under pressure but is turned off with
        // the shader stack.
        assertTrue(new PerformanceController().calculateBudget(performance, SLOW, STD).shaderAssistActive());
        assertFalse(new PerformanceController().calculateBudget(performance, SLOW, SHADERS).shaderAssistActive());
    }
}
