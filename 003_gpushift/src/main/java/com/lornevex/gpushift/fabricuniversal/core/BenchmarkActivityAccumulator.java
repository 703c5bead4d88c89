/*
 * Totals diagnostics activity across the frames of one benchmark run. Counters that the snapshots
 * report cumulatively are summed as the difference between consecutive snapshots. Draw counts are
 * summed as given. The scheduler flag is OR-ed, and queue depth and backlog keep their maximum.
 * Call reset() before each run, because add() compares each snapshot with the one kept from the
 * previous call.
 */
package com.lornevex.gpushift.fabricuniversal.core;

final class BenchmarkActivityAccumulator {
    /**
     * The last snapshot passed to add(). It is null right after reset, so the first snapshot only
     * sets the baseline for the cumulative counters.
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
    private boolean chunkSchedulerAvailable;
    private long chunkUploads;
    private long chunkDeferred;
    private int maxChunkQueueDepth;
    private double maxChunkBacklogMillis;

    void reset() {
        previous = null;
        entitiesSkipped = 0L;
        entitiesProtected = 0L;
        particlesSkipped = 0L;
        particlesProtected = 0L;
        blockEntitiesSkipped = 0L;
        blockEntitiesProtected = 0L;
        itemFramesSkipped = 0L;
        itemFramesProtected = 0L;
        gpuParticlesCaptured = 0L;
        gpuParticlesFallback = 0L;
        gpuParticleDraws = 0L;
        gpuMobsCaptured = 0L;
        gpuMobsFallback = 0L;
        gpuMobDraws = 0L;
        chunkSchedulerAvailable = false;
        chunkUploads = 0L;
        chunkDeferred = 0L;
        maxChunkQueueDepth = 0;
        maxChunkBacklogMillis = 0.0D;
    }

    /**
     * A null snapshot is ignored and leaves previous unchanged, so the next delta is taken against
     * the last real snapshot.
     */
    void add(BenchmarkDiagnosticsSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        // Draw counts are taken as per-snapshot values and added in full, unlike the cumulative
        // counters below.
        gpuParticleDraws += snapshot.gpuParticleDraws();
        gpuMobDraws += snapshot.gpuMobDraws();
        // Once any snapshot reports the scheduler as available, the flag stays true until reset.
        chunkSchedulerAvailable |= snapshot.chunkSchedulerAvailable();
        // Peaks, not sums: depths 3, 7 and 2 leave 7.
        maxChunkQueueDepth = Math.max(maxChunkQueueDepth, snapshot.chunkQueueDepth());
        maxChunkBacklogMillis = Math.max(maxChunkBacklogMillis, snapshot.chunkOldestBacklogMillis());

        // The first snapshot adds nothing here. Skipped counts of 100, 130 and 150 add 30 and then
        // 20, for 50 in total; the initial 100 is ignored.
        if (previous != null) {
            entitiesSkipped += delta(previous.entitiesSkipped(), snapshot.entitiesSkipped());
            entitiesProtected += delta(previous.entitiesProtected(), snapshot.entitiesProtected());
            particlesSkipped += delta(previous.particlesSkipped(), snapshot.particlesSkipped());
            particlesProtected += delta(previous.particlesProtected(), snapshot.particlesProtected());
            blockEntitiesSkipped += delta(previous.blockEntitiesSkipped(), snapshot.blockEntitiesSkipped());
            blockEntitiesProtected += delta(previous.blockEntitiesProtected(), snapshot.blockEntitiesProtected());
            itemFramesSkipped += delta(previous.itemFramesSkipped(), snapshot.itemFramesSkipped());
            itemFramesProtected += delta(previous.itemFramesProtected(), snapshot.itemFramesProtected());
            gpuParticlesCaptured += delta(previous.gpuParticlesCaptured(), snapshot.gpuParticlesCaptured());
            gpuParticlesFallback += delta(previous.gpuParticlesFallback(), snapshot.gpuParticlesFallback());
            gpuMobsCaptured += delta(previous.gpuMobsCaptured(), snapshot.gpuMobsCaptured());
            gpuMobsFallback += delta(previous.gpuMobsFallback(), snapshot.gpuMobsFallback());
            chunkUploads += delta(previous.chunkUploads(), snapshot.chunkUploads());
            chunkDeferred += delta(previous.chunkDeferred(), snapshot.chunkDeferred());
        }

        // Kept as the baseline for the next call's deltas.
        previous = snapshot;
    }

    /**
     * Builds a summary from the totals so far; the accumulator keeps counting after this.
     */
    BenchmarkActivitySummary summary() {
        return new BenchmarkActivitySummary(
                entitiesSkipped,
                entitiesProtected,
                particlesSkipped,
                particlesProtected,
                blockEntitiesSkipped,
                blockEntitiesProtected,
                itemFramesSkipped,
                itemFramesProtected,
                gpuParticlesCaptured,
                gpuParticlesFallback,
                gpuParticleDraws,
                gpuMobsCaptured,
                gpuMobsFallback,
                gpuMobDraws,
                chunkSchedulerAvailable,
                chunkUploads,
                chunkDeferred,
                maxChunkQueueDepth,
                maxChunkBacklogMillis);
    }

    // A counter that went down was reset, so its current value is the whole increase.
    private static long delta(long previous, long current) {
        // Worked case: previous 500 and current 40 gives 40; previous 40 and current 55 gives 15.
        return current >= previous ? current - previous : current;
    }
}
