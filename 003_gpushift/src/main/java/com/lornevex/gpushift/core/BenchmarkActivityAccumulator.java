/*
 * Totals one run's activity from a stream of diagnostic snapshots. reset clears everything, add
 * folds in each snapshot, and summary copies the totals into a BenchmarkActivitySummary. Most
 * snapshot counters are treated as running totals, so add keeps the prior snapshot and adds only
 * the growth since it. The two draw counts are summed as given, and queue depth and backlog keep
 * their peak. Call reset before a new run so the first snapshot is not differenced against a stale
 * one.
 */
package com.lornevex.gpushift.core;

final class BenchmarkActivityAccumulator {
    /**
     * Last snapshot seen; it is null until the first add, which only seeds it, so running counters
     * start contributing from the second snapshot.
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
    /**
     * Sticky flag: once any snapshot since reset reports the chunk scheduler, it stays true until
     * the next reset.
     */
    private boolean chunkSchedulerAvailable;
    private long chunkUploads;
    private long chunkDeferred;
    private int maxChunkQueueDepth;
    private double maxChunkBacklogMillis;

    void reset() {
        // Clearing previous matters as much as zeroing the totals, because otherwise the next
        // run's first snapshot would be differenced against the old run's last one.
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
        maxChunkBacklogMillis = 0.0;
    }

    void add(BenchmarkDiagnosticsSnapshot current) {
        if (current == null) {
            return;
        }
        // Draw counts are not differenced, so each snapshot's full value is added even on the
        // first call.
        gpuParticleDraws += current.gpuParticleDraws();
        gpuMobDraws += current.gpuMobDraws();
        chunkSchedulerAvailable |= current.chunkSchedulerAvailable();
        // Peaks, not sums: queue depths of 3, 9 and 4 leave 9.
        maxChunkQueueDepth = Math.max(maxChunkQueueDepth, current.chunkQueueDepth());
        maxChunkBacklogMillis = Math.max(maxChunkBacklogMillis, current.chunkOldestBacklogMillis());

        // Only counters that are running totals are differenced, and only once a prior snapshot
        // exists.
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
            chunkUploads += delta(previous.chunkUploads(), current.chunkUploads());
            chunkDeferred += delta(previous.chunkDeferred(), current.chunkDeferred());
        }
        // Every non-null snapshot becomes the reference for the next delta.
        previous = current;
    }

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
                maxChunkBacklogMillis
        );
    }

    // A counter that went backwards was reset, so its current value is the whole delta.
    private static long delta(long previous, long current) {
        // Example: readings 10 then 14 add 4; a following reading of 3 adds 3.
        return current >= previous ? current - previous : current;
    }
}
