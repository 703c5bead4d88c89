/*
 * Holds immutable activity totals for one benchmark run, with a test for whether any workload was
 * seen and a short text rendering.
 */
package com.lornevex.gpushift.core;

import java.util.Locale;

public record BenchmarkActivitySummary(
        long entitiesSkipped,
        long entitiesProtected,
        long particlesSkipped,
        long particlesProtected,
        long blockEntitiesSkipped,
        long blockEntitiesProtected,
        long itemFramesSkipped,
        long itemFramesProtected,
        long gpuParticlesCaptured,
        long gpuParticlesFallback,
        long gpuParticleDraws,
        long gpuMobsCaptured,
        long gpuMobsFallback,
        long gpuMobDraws) {
    /**
     * All-zero totals, for which hasEligibleWorkload is false; the analyzer substitutes this for a
     * null summary.
     */
    public static BenchmarkActivitySummary empty() {
        return new BenchmarkActivitySummary(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * A single positive counter is enough, so one captured GPU particle with all else zero still
     * counts as eligible workload.
     */
    public boolean hasEligibleWorkload() {
        return entitiesSkipped
                + entitiesProtected
                + particlesSkipped
                + particlesProtected
                + blockEntitiesSkipped
                + blockEntitiesProtected
                + itemFramesSkipped
                + itemFramesProtected
                + gpuParticlesCaptured
                + gpuParticlesFallback
                + gpuParticleDraws
                + gpuMobsCaptured
                + gpuMobsFallback
                + gpuMobDraws
                > 0;
    }

    /**
     * Only skipped and captured counts are shown; protected, fallback and draw counts are left
     * out, and Locale.ROOT keeps digits independent of the default locale, giving e.g. "Ent 3 |
     * Part 0 | BE 1 | Frame 0 | GPU P/M 5/2".
     */
    public String compactSummary() {
        return String.format(
                Locale.ROOT,
                "Ent %d | Part %d | BE %d | Frame %d | GPU P/M %d/%d",
                entitiesSkipped,
                particlesSkipped,
                blockEntitiesSkipped,
                itemFramesSkipped,
                gpuParticlesCaptured,
                gpuMobsCaptured);
    }
}
