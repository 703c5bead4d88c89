/*
 * Immutable totals of what the optimisations did during a benchmark run. They show whether the run
 * exercised any affected workload and give a one-line text summary.
 */
package com.lornevex.gpushift.fabricuniversal.core;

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
        long gpuMobDraws,
        boolean chunkSchedulerAvailable,
        long chunkUploads,
        long chunkDeferred,
        int maxChunkQueueDepth,
        double maxChunkBacklogMillis) {
    /**
     * All counters are zero and the flag is false, so both workload checks return false.
     */
    public static BenchmarkActivitySummary empty() {
        return new BenchmarkActivitySummary(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                false, 0L, 0L, 0, 0.0D);
    }

    /**
     * Any single non-zero counter makes the run eligible. The scheduler flag, queue depth and
     * backlog are not part of the sum.
     */
    public boolean hasEligibleWorkload() {
        return (entitiesSkipped + entitiesProtected + particlesSkipped + particlesProtected +
                blockEntitiesSkipped + blockEntitiesProtected + itemFramesSkipped + itemFramesProtected +
                gpuParticlesCaptured + gpuParticlesFallback + gpuParticleDraws + gpuMobsCaptured +
                gpuMobsFallback + gpuMobDraws + chunkUploads + chunkDeferred) > 0L;
    }

    /**
     * Queue depth counts on its own, so a queue with no uploads or deferrals still counts as
     * streaming.
     */
    public boolean hasChunkStreamingWorkload() {
        return chunkUploads > 0L || chunkDeferred > 0L || maxChunkQueueDepth > 0;
    }

    /**
     * Shows only the skipped and captured counts, for example "Ent 12 | Part 340 | BE 0 | Frame 0
     * | GPU P/M 80/5". Locale.ROOT fixes the number formatting whatever the user's locale.
     */
    public String compactSummary() {
        String base = String.format(Locale.ROOT, "Ent %d | Part %d | BE %d | Frame %d | GPU P/M %d/%d",
                entitiesSkipped,
                particlesSkipped,
                blockEntitiesSkipped,
                itemFramesSkipped,
                gpuParticlesCaptured,
                gpuMobsCaptured);
        // Chunk counts are appended only when the scheduler was available, for example " | Chunk
        // 9/2".
        if (!chunkSchedulerAvailable) {
            return base;
        }
        return base + String.format(Locale.ROOT, " | Chunk %d/%d", chunkUploads, chunkDeferred);
    }
}
