/*
 * One timed reading within a benchmark: its phase, loop number, scenario, FPS and frame time, plus
 * metrics, counters and a diagnostics snapshot. The analyzer groups samples by loop and phase and
 * averages frameMillis rather than the fps field.
 */
package com.lornevex.gpushift.core;

public record BenchmarkSample(
        long timestampMillis,
        BenchmarkPhase phase,
        int loop,
        BenchmarkScenario scenario,
        double fps,
        double frameMillis,
        BenchmarkMetrics metrics,
        GovernorCounterSnapshot counters,
        BenchmarkDiagnosticsSnapshot diagnostics
) {
    /**
     * Attaches an empty diagnostics snapshot when the caller has no counters to supply.
     */
    public BenchmarkSample(
            long timestampMillis,
            BenchmarkPhase phase,
            int loop,
            BenchmarkScenario scenario,
            double fps,
            double frameMillis,
            BenchmarkMetrics metrics,
            GovernorCounterSnapshot counters
    ) {
        this(
                timestampMillis,
                phase,
                loop,
                scenario,
                fps,
                frameMillis,
                metrics,
                counters,
                BenchmarkDiagnosticsSnapshot.empty()
        );
    }
}
