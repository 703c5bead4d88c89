/*
 * Holds the finished diagnostics for a run. The compact constructor normalises every component, so
 * readers never see null or non-finite values, with one exception: GPU time uses NaN to mean
 * unavailable.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.List;

public record BenchmarkDiagnosticsResult(
        List<BenchmarkLoopResult> loops,
        double pairedDeltaPercent,
        double pairedDeltaStdDevPercent,
        BenchmarkConfidence confidence,
        BenchmarkVerdict verdict,
        BenchmarkActivitySummary activity,
        BenchmarkEnvironmentSnapshot environment,
        double averageGpuFrameMillis,
        BottleneckState bottleneckState,
        List<String> notes
) {
    public BenchmarkDiagnosticsResult {
        // The list is copied so that later changes to the caller's list cannot reach this record.
        loops = loops == null ? List.of() : List.copyOf(loops);
        pairedDeltaPercent = finiteOrZero(pairedDeltaPercent);
        // The spread is also clamped, so a negative input reads as 0.
        pairedDeltaStdDevPercent = Math.max(0.0D, finiteOrZero(pairedDeltaStdDevPercent));
        confidence = confidence == null ? BenchmarkConfidence.LOW : confidence;
        verdict = verdict == null ? BenchmarkVerdict.INCONCLUSIVE : verdict;
        activity = activity == null ? BenchmarkActivitySummary.empty() : activity;
        environment = environment == null ? BenchmarkEnvironmentSnapshot.unknown() : environment;
        // Zero or a negative value also becomes NaN, so gpuTimingAvailable is false for a reported
        // time of 0.
        averageGpuFrameMillis = Double.isFinite(averageGpuFrameMillis)
                && averageGpuFrameMillis > 0.0D
                ? averageGpuFrameMillis
                : Double.NaN;
        bottleneckState = bottleneckState == null ? BottleneckState.UNAVAILABLE : bottleneckState;
        notes = notes == null ? List.of() : List.copyOf(notes);
    }

    public static BenchmarkDiagnosticsResult empty() {
        return new BenchmarkDiagnosticsResult(
                List.of(),
                0.0D,
                0.0D,
                BenchmarkConfidence.LOW,
                BenchmarkVerdict.INCONCLUSIVE,
                BenchmarkActivitySummary.empty(),
                BenchmarkEnvironmentSnapshot.unknown(),
                Double.NaN,
                BottleneckState.UNAVAILABLE,
                List.of());
    }

    public boolean gpuTimingAvailable() {
        return Double.isFinite(averageGpuFrameMillis);
    }

    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }
}
