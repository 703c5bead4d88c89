/*
 * Turns the config, the smoothed frame time, the compat mode and an optional bottleneck reading
 * into a RenderBudget. The profile sets a target frame time and first clamps particle scale and
 * entity distance, then adaptive pressure cuts them and a shader stack gives some back. A particle
 * scale of 1.0 or more means budgeting is off, and that scale stays as given apart from rounding.
 */
package com.lornevex.gpushift.core;

public final class PerformanceController {
    public RenderBudget calculateBudget(ConfigSnapshot config, FrameStats stats, DetectedCompat compat) {
        return calculateBudget(config, stats, compat, BottleneckSnapshot.unavailable());
    }

    public RenderBudget calculateBudget(
            ConfigSnapshot config,
            FrameStats stats,
            DetectedCompat compat,
            BottleneckSnapshot bottleneck
    ) {
        if (!config.enabled()) {
            return RenderBudget.neutral();
        }

        double targetFrameMillis = targetFrameMillis(config.profile());
        double emaFrameMillis = stats.averageFrameMillis();
        double framePressure = pressure(emaFrameMillis, targetFrameMillis);

        double particleScale = config.particleBudgetScale();
        int entityDistance = config.entityCullDistance();
        boolean particleBudgetDisabled = particleScale >= 1.0;
        BottleneckSnapshot effectiveBottleneck = bottleneck == null ? BottleneckSnapshot.unavailable() : bottleneck;
        // Adaptive cuts need frames at least 20% over target; with the 16.7 ms target that means
        // an average of 20.04 ms or more, and a HEADROOM reading turns them off.
        boolean adaptivePressure = config.adaptiveMode() && framePressure >= 0.20
                && effectiveBottleneck.state() != BottleneckState.HEADROOM;

        if (config.profile() == Profile.QUALITY) {
            if (!particleBudgetDisabled) {
                particleScale = Math.max(particleScale, 0.85);
            }
            // Profile clamps come before adaptation: QUALITY raises the scale to at least 0.85 and
            // distance to 128, while PERFORMANCE caps them at 0.45 and 72.
            entityDistance = Math.max(entityDistance, 128);
        } else if (config.profile() == Profile.PERFORMANCE) {
            if (!particleBudgetDisabled) {
                particleScale = Math.min(particleScale, 0.45);
            }
            entityDistance = Math.min(entityDistance, 72);
        }

        if (adaptivePressure) {
            switch (effectiveBottleneck.state()) {
                case CPU_BOUND -> entityDistance = Math.max(48, entityDistance - 16);
                // GPU-bound frames cut particles by 0.20 down to a floor of 0.25 but cut distance
                // by only 8; for example, 0.45 becomes 0.25 and 72 becomes 64.
                case GPU_BOUND -> {
                    if (!particleBudgetDisabled) {
                        particleScale = Math.max(0.25, particleScale - 0.20);
                    }
                    entityDistance = Math.max(48, entityDistance - 8);
                }
                // HEADROOM cannot reach here because adaptivePressure excludes it; the other
                // readings take the full cut of 0.20 on particles and 16 on distance, with a floor
                // of 48.
                case MIXED, UNKNOWN, UNAVAILABLE, HEADROOM -> {
                    if (!particleBudgetDisabled) {
                        particleScale = Math.max(0.25, particleScale - 0.20);
                    }
                    entityDistance = Math.max(48, entityDistance - 16);
                }
            }
        }

        // This runs after adaptation, so with shaders and budgeting on, the scale gains 0.10 up to
        // 1.0 and distance is raised to at least 64, which can undo part of a cut.
        if (!particleBudgetDisabled && compat.hasShaderStack()) {
            particleScale = Math.min(1.0, particleScale + 0.10);
            entityDistance = Math.max(entityDistance, 64);
        }

        boolean shaderAssist = config.shaderAssistEnabled() && !compat.hasShaderStack();

        return new RenderBudget(
                roundToHundredths(particleScale),
                entityDistance,
                shaderAssist,
                targetFrameMillis,
                roundToHundredths(emaFrameMillis),
                roundToHundredths(framePressure),
                sourceCode(config.profile(), adaptivePressure, compat, effectiveBottleneck)
        );
    }

    public double targetFrameMillis(Profile profile) {
        return switch (profile == null ? Profile.BALANCED : profile) {
            case QUALITY -> 22.2;
            case BALANCED -> 16.7;
            case PERFORMANCE -> 14.0;
        };
    }

    private static double roundToHundredths(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Fractional overrun of the target, never below zero: 25.05 ms against 16.7 ms gives 0.5, and
     * a zero or negative average gives 0.
     */
    private static double pressure(double emaFrameMillis, double targetFrameMillis) {
        if (emaFrameMillis <= 0.0 || targetFrameMillis <= 0.0) {
            return 0.0;
        }
        return Math.max(0.0, (emaFrameMillis - targetFrameMillis) / targetFrameMillis);
    }

    private static String sourceCode(
            Profile profile,
            boolean adaptivePressure,
            DetectedCompat compat,
            BottleneckSnapshot bottleneck
    ) {
        String profileCode = switch (profile == null ? Profile.BALANCED : profile) {
            case QUALITY -> "QLT";
            case BALANCED -> "BAL";
            case PERFORMANCE -> "PRF";
        };
        String adaptiveCode = adaptivePressure ? "+ADP" : "";
        // For example, PERFORMANCE under pressure with SODIUM and a GPU-bound reading yields
        // "PRF+ADP+SOD+GPU".
        return profileCode + adaptiveCode + "+" + compatCode(compat) + bottleneckCode(bottleneck);
    }

    private static String bottleneckCode(BottleneckSnapshot bottleneck) {
        if (bottleneck == null || !bottleneck.available()) {
            return "";
        }

        return switch (bottleneck.state()) {
            case CPU_BOUND -> "+CPU";
            case GPU_BOUND -> "+GPU";
            case MIXED -> "+MIX";
            case HEADROOM -> "+HDR";
            case UNKNOWN, UNAVAILABLE -> "";
        };
    }

    private static String compatCode(DetectedCompat compat) {
        if (compat == null) {
            return "STD";
        }
        return switch (compat.mode() == null ? CompatMode.STANDALONE : compat.mode()) {
            case SODIUM -> "SOD";
            case EMBEDDIUM -> "EMB";
            case OCULUS -> "OCL";
            case SODIUM_OCULUS -> "SOC";
            case EMBEDDIUM_OCULUS -> "EOC";
            case AUTO, STANDALONE -> "STD";
        };
    }
}
