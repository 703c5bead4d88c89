/*
 * One frame captured during a benchmark, tagged with its phase, loop and scenario, with its FPS,
 * frame time, metrics and governor counters.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record BenchmarkSample(long timestampMillis,
                              BenchmarkPhase phase,
                              int loop,
                              BenchmarkScenario scenario,
                              double fps,
                              double frameMillis,
                              BenchmarkMetrics metrics,
                              GovernorCounterSnapshot counters) {
}
