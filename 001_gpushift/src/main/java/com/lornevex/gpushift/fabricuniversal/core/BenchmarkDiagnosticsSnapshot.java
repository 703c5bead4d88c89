/*
 * Immutable point-in-time counters used as the input to the accumulator. The compact constructor
 * clamps every value to zero or more, so negative inputs never reach the delta arithmetic. empty
 * gives an all-zero snapshot.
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
        long gpuMobDraws) {
    /**
     * Each field passes through nonNegative before it is stored. For example, a reported -5
     * becomes 0, while 12 stays 12.
     */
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
    }

    public static BenchmarkDiagnosticsSnapshot empty() {
        return new BenchmarkDiagnosticsSnapshot(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }
}
