/*
 * Sums counter activity across a run of cumulative diagnostic snapshots. It turns each pair of
 * consecutive snapshots into per-counter increments and adds them to running totals. Calls to add
 * must come in snapshot order, because the first snapshot after reset only sets the baseline for
 * the differenced counters. summary packs the totals into a BenchmarkActivitySummary, and reset
 * clears both totals and baseline so a new run starts from nothing.
 */
package com.lornevex.gpushift.core;

final class BenchmarkActivityAccumulator {
    /**
     * Baseline for differencing, null until the first non-null snapshot arrives after reset.
     */
    private BenchmarkDiagnosticsSnapshot previous;
    private long entitiesSkipped;
    private long entitiesProtected;
    private long particlesSkipped;
    private long particlesProtected;
    private long blockEntitiesSkipped;
    private long blockEntitiesProtected;
    private long itemFramesSkipped;
    private long itemFramesProtected;
    private long gpuParticlesCaptured;
    private long gpuParticlesFallback;
    private long gpuParticleDraws;
    private long gpuMobsCaptured;
    private long gpuMobsFallback;
    private long gpuMobDraws;

    void reset() {
        previous = null;
        entitiesSkipped = 0;
        entitiesProtected = 0;
        particlesSkipped = 0;
        particlesProtected = 0;
        blockEntitiesSkipped = 0;
        blockEntitiesProtected = 0;
        itemFramesSkipped = 0;
        itemFramesProtected = 0;
        gpuParticlesCaptured = 0;
        gpuParticlesFallback = 0;
        gpuParticleDraws = 0;
        gpuMobsCaptured = 0;
        gpuMobsFallback = 0;
        gpuMobDraws = 0;
    }

    void add(BenchmarkDiagnosticsSnapshot current) {
        if (current == null) {
            // A null snapshot leaves the baseline untouched, so the next delta spans the gap.
            return;
        }
        // Draw counts are added as reported by every snapshot, including the first, rather than
        // differenced against the baseline.
        gpuParticleDraws += current.gpuParticleDraws();
        gpuMobDraws += current.gpuMobDraws();
        // Without a baseline there is nothing to subtract, e.g. a first snapshot with
        // entitiesSkipped 40 adds 0 and a next one with 55 adds 15.
        if (previous != null) {
            entitiesSkipped += delta(previous.entitiesSkipped(), current.entitiesSkipped());
            entitiesProtected += delta(previous.entitiesProtected(), current.entitiesProtected());
            particlesSkipped += delta(previous.particlesSkipped(), current.particlesSkipped());
            particlesProtected += delta(previous.particlesProtected(), current.particlesProtected());
            blockEntitiesSkipped += delta(previous.blockEntitiesSkipped(), current.blockEntitiesSkipped());
            blockEntitiesProtected += delta(previous.blockEntitiesProtected(), current.blockEntitiesProtected());
            itemFramesSkipped += delta(previous.itemFramesSkipped(), current.itemFramesSkipped());
            itemFramesProtected += delta(previous.itemFramesProtected(), current.itemFramesProtected());
            gpuParticlesCaptured += delta(previous.gpuParticlesCaptured(), current.gpuParticlesCaptured());
            gpuParticlesFallback += delta(previous.gpuParticlesFallback(), current.gpuParticlesFallback());
            gpuMobsCaptured += delta(previous.gpuMobsCaptured(), current.gpuMobsCaptured());
            gpuMobsFallback += delta(previous.gpuMobsFallback(), current.gpuMobsFallback());
        }
        previous = current;
    }

    BenchmarkActivitySummary summary() {
        return new BenchmarkActivitySummary(entitiesSkipped, entitiesProtected, particlesSkipped, particlesProtected,
                blockEntitiesSkipped, blockEntitiesProtected, itemFramesSkipped, itemFramesProtected,
                gpuParticlesCaptured, gpuParticlesFallback, gpuParticleDraws, gpuMobsCaptured, gpuMobsFallback,
                gpuMobDraws);
    }

    // A counter lower than before was reset, so its whole current value is new activity.
    private static long delta(long previous, long current) {
        // Example: previous 50, current 70 adds 20; previous 50, current 12 adds 12.
        return current >= previous ? current - previous : current;
    }
}
