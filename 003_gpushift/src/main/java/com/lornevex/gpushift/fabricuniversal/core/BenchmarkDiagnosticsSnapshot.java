/*
 * Holds one reading of the optimisation counters, covering skips, protections, GPU captures and
 * fallbacks, draws and chunk scheduling. The compact constructor clamps every count to zero or
 * more. It turns a non-finite or negative backlog age into 0, so consumers can sum or subtract
 * readings without checking signs. The chunkSchedulerAvailable flag is passed through unchanged.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record BenchmarkDiagnosticsSnapshot(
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
        int chunkQueueDepth,
        double chunkOldestBacklogMillis
) {
    public BenchmarkDiagnosticsSnapshot {
        entitiesSkipped = nonNegative(entitiesSkipped);
        entitiesProtected = nonNegative(entitiesProtected);
        particlesSkipped = nonNegative(particlesSkipped);
        particlesProtected = nonNegative(particlesProtected);
        blockEntitiesSkipped = nonNegative(blockEntitiesSkipped);
        blockEntitiesProtected = nonNegative(blockEntitiesProtected);
        itemFramesSkipped = nonNegative(itemFramesSkipped);
        itemFramesProtected = nonNegative(itemFramesProtected);
        gpuParticlesCaptured = nonNegative(gpuParticlesCaptured);
        gpuParticlesFallback = nonNegative(gpuParticlesFallback);
        gpuParticleDraws = nonNegative(gpuParticleDraws);
        gpuMobsCaptured = nonNegative(gpuMobsCaptured);
        gpuMobsFallback = nonNegative(gpuMobsFallback);
        gpuMobDraws = nonNegative(gpuMobDraws);
        chunkUploads = nonNegative(chunkUploads);
        chunkDeferred = nonNegative(chunkDeferred);
        chunkQueueDepth = Math.max(0, chunkQueueDepth);
        // NaN or an infinite age becomes 0, so a backlog of 0 can also mean the age was unknown.
        chunkOldestBacklogMillis = Double.isFinite(chunkOldestBacklogMillis)
                ? Math.max(0.0D, chunkOldestBacklogMillis)
                : 0.0D;
    }

    /**
     * Every count is 0 and the chunk scheduler is flagged as unavailable.
     */
    public static BenchmarkDiagnosticsSnapshot empty() {
        return new BenchmarkDiagnosticsSnapshot(
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                false,
                0L,
                0L,
                0,
                0.0D);
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }
}
