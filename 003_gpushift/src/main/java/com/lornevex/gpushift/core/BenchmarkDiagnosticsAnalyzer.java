/*
 * Turns a run's captured samples into one diagnostics result. analyze pairs OFF and ON frame data
 * within each loop, averages the per-loop percent changes and measures their spread to choose a
 * confidence. It then weighs that change, the confidence, the aggregate OFF/ON stats and the
 * activity summary to pick a verdict. It also averages GPU frame time, finds the most frequent
 * bottleneck and writes notes. Every helper is static and keeps no state between calls.
 */
package com.lornevex.gpushift.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BenchmarkDiagnosticsAnalyzer {
    private BenchmarkDiagnosticsAnalyzer() {
    }

    public static BenchmarkDiagnosticsResult analyze(
            List<BenchmarkSample> samples,
            BenchmarkStats aggregateOff,
            BenchmarkStats aggregateOn,
            BenchmarkActivitySummary activity,
            BenchmarkEnvironmentSnapshot environment
    ) {
        // Null arguments are swapped for empty or unknown defaults so the helpers below never
        // receive a null list, activity or environment.
        List<BenchmarkSample> safeSamples = samples == null ? List.of() : samples;
        BenchmarkActivitySummary safeActivity = activity == null ? BenchmarkActivitySummary.empty() : activity;
        BenchmarkEnvironmentSnapshot safeEnvironment = environment == null ? BenchmarkEnvironmentSnapshot.unknown() : environment;
        List<BenchmarkLoopResult> loops = loopResults(safeSamples);
        // Mean of the per-loop deltas, or 0 when no loop had both phases; loops of +4% and +6%
        // give +5%.
        double pairedDelta = loops.stream().mapToDouble(BenchmarkLoopResult::deltaPercent).average().orElse(0.0D);
        // With +4% and +6% around a mean of 5, each deviation is 1, so the spread is 1 and
        // confidence comes out HIGH.
        double spread = standardDeviation(loops, pairedDelta);
        BenchmarkConfidence confidence = confidence(loops, spread);
        BenchmarkVerdict verdict = verdict(pairedDelta, confidence, aggregateOff, aggregateOn, safeActivity);
        // Only samples with metrics and a finite GPU time count, and BenchmarkMetrics already
        // stores non-positive times as NaN; with no such sample this is NaN.
        double gpuFrame = safeSamples.stream()
                .map(BenchmarkSample::metrics)
                .filter(metrics -> metrics != null && Double.isFinite(metrics.gpuFrameMillis()))
                .mapToDouble(BenchmarkMetrics::gpuFrameMillis)
                .average()
                .orElse(Double.NaN);
        BottleneckState bottleneck = dominantBottleneck(safeSamples);
        List<String> notes = notes(verdict, safeActivity, safeEnvironment, gpuFrame);
        return new BenchmarkDiagnosticsResult(
                loops,
                pairedDelta,
                spread,
                confidence,
                verdict,
                safeActivity,
                safeEnvironment,
                gpuFrame,
                bottleneck,
                notes
        );
    }

    /**
     * Visits loop numbers 1 through the highest seen and rescans every sample for each one; loop
     * numbers of 0 or below are never visited, and phases other than CAPTURE_OFF and CAPTURE_ON
     * are ignored.
     */
    private static List<BenchmarkLoopResult> loopResults(List<BenchmarkSample> samples) {
        // An empty list gives 0, so the loop body never runs and no results are produced.
        int maxLoop = samples.stream().mapToInt(BenchmarkSample::loop).max().orElse(0);
        List<BenchmarkLoopResult> results = new ArrayList<>();
        for (int loop = 1; loop <= maxLoop; loop++) {
            BenchmarkStats off = new BenchmarkStats();
            BenchmarkStats on = new BenchmarkStats();
            for (BenchmarkSample sample : samples) {
                if (sample.loop() != loop) {
                    continue;
                }
                if (sample.phase() == BenchmarkPhase.CAPTURE_OFF) {
                    off.addFrameMillis(sample.frameMillis());
                } else if (sample.phase() == BenchmarkPhase.CAPTURE_ON) {
                    on.addFrameMillis(sample.frameMillis());
                }
            }
            // A loop missing either phase is dropped, so the result can have gaps and fewer
            // entries than maxLoop.
            if (off.sampleCount() == 0 || on.sampleCount() == 0) {
                continue;
            }
            double offAverage = off.averageFps();
            double onAverage = on.averageFps();
            // OFF 100 FPS and ON 105 FPS give +5%; a non-positive OFF average gives 0 instead of
            // dividing by zero.
            double delta = offAverage <= 0.0D ? 0.0D : ((onAverage - offAverage) / offAverage) * 100.0D;
            // The order flag comes from the loop number's parity, with odd loops recorded as OFF
            // first, and not from sample timestamps.
            results.add(new BenchmarkLoopResult(loop, loop % 2 == 1, offAverage, onAverage, delta,
                    off.onePercentLowFps(), on.onePercentLowFps()));
        }
        return List.copyOf(results);
    }

    /**
     * Population deviation, dividing by the loop count; fewer than two loops give 0 because a
     * single delta has no spread.
     */
    private static double standardDeviation(List<BenchmarkLoopResult> loops, double average) {
        if (loops.size() < 2) {
            return 0.0D;
        }
        double variance = loops.stream()
                .mapToDouble(loop -> {
                    double delta = loop.deltaPercent() - average;
                    return delta * delta;
                })
                .average()
                .orElse(0.0D);
        return Math.sqrt(variance);
    }

    /**
     * Fewer than two loops is always LOW; otherwise a spread of 2 or less is HIGH, up to 5 is
     * MEDIUM, and anything higher is LOW, so 3.5 gives MEDIUM.
     */
    private static BenchmarkConfidence confidence(List<BenchmarkLoopResult> loops, double spread) {
        if (loops.size() < 2) {
            return BenchmarkConfidence.LOW;
        }
        if (spread <= 2.0D) {
            return BenchmarkConfidence.HIGH;
        }
        if (spread <= 5.0D) {
            return BenchmarkConfidence.MEDIUM;
        }
        return BenchmarkConfidence.LOW;
    }

    /**
     * Order matters: missing aggregate data wins first, then a small change is NEUTRAL even at LOW
     * confidence, and only larger changes need confidence and an eligible workload.
     */
    private static BenchmarkVerdict verdict(
            double pairedDelta,
            BenchmarkConfidence confidence,
            BenchmarkStats off,
            BenchmarkStats on,
            BenchmarkActivitySummary activity
    ) {
        if (off == null || on == null || off.sampleCount() == 0 || on.sampleCount() == 0) {
            return BenchmarkVerdict.INCONCLUSIVE;
        }
        // pairedDelta is 0 when no loop paired, so such runs land here as NEUTRAL whenever both
        // aggregates have samples.
        if (Math.abs(pairedDelta) < 3.0D) {
            return BenchmarkVerdict.NEUTRAL;
        }
        if (confidence == BenchmarkConfidence.LOW || !activity.hasEligibleWorkload()) {
            return BenchmarkVerdict.INCONCLUSIVE;
        }
        if (pairedDelta <= -3.0D) {
            return BenchmarkVerdict.REGRESSION;
        }
        // Allows a 2% drop in 1% low FPS: OFF 60 sets a floor of 58.8, so ON 58 blocks BENEFIT.
        boolean lowFrameRegression = off.onePercentLowFps() > 0.0D
                && on.onePercentLowFps() < off.onePercentLowFps() * 0.98D;
        // Allows 3% growth in p99 frame time: OFF 20 ms sets a limit of 20.6 ms, so ON 20.7 ms
        // blocks BENEFIT.
        boolean frameTimeRegression = off.p99FrameMillis() > 0.0D
                && on.p99FrameMillis() > off.p99FrameMillis() * 1.03D;
        if (lowFrameRegression || frameTimeRegression) {
            return BenchmarkVerdict.INCONCLUSIVE;
        }
        return BenchmarkVerdict.BENEFIT;
    }

    /**
     * Counts each known state across samples and returns the most frequent one, or UNAVAILABLE
     * when no sample carried a known state.
     */
    private static BottleneckState dominantBottleneck(List<BenchmarkSample> samples) {
        EnumMap<BottleneckState, Integer> counts = new EnumMap<>(BottleneckState.class);
        for (BenchmarkSample sample : samples) {
            BenchmarkMetrics metrics = sample.metrics();
            if (metrics == null || metrics.bottleneckState() == BottleneckState.UNAVAILABLE) {
                continue;
            }
            counts.merge(metrics.bottleneckState(), 1, Integer::sum);
        }
        return counts.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(BottleneckState.UNAVAILABLE);
    }

    private static List<String> notes(
            BenchmarkVerdict verdict,
            BenchmarkActivitySummary activity,
            BenchmarkEnvironmentSnapshot environment,
            double gpuFrame
    ) {
        List<String> notes = new ArrayList<>();
        if (!activity.hasEligibleWorkload()) {
            notes.add("No eligible GpuShift workload was present in this scene.");
        }
        // The chunk note appears only when a chunk scheduler was available, so a missing scheduler
        // is not reported as absent work.
        if (activity.chunkSchedulerAvailable() && !activity.hasChunkStreamingWorkload()) {
            notes.add("No chunk streaming workload was present.");
        }
        if (environment.shaderStackDetected()) {
            notes.add("A shader stack was detected; SAFE GPU paths may use vanilla fallback.");
        }
        if (environment.entityCullingOverlap()) {
            notes.add("Entity Culling or a similar mod overlaps with GpuShift entity work.");
        }
        if (environment.vsyncEnabled()) {
            notes.add("VSync was enabled and may cap the measured FPS.");
        }
        // fpsCap is clamped to 0 or above by its record, and 0 is treated as no cap, so no note is
        // added.
        if (environment.fpsCap() > 0) {
            notes.add("Minecraft FPS cap during the run: " + environment.fpsCap() + ".");
        }
        if (!Double.isFinite(gpuFrame)) {
            notes.add("GPU timing unavailable for this build or run.");
        }
        if (verdict == BenchmarkVerdict.NEUTRAL) {
            notes.add("The measured difference is within the neutral range (under 3%).");
        }
        // Always appended last, so the returned list is never empty.
        notes.add("GpuShift is client-side; TPS is not measured or changed.");
        return List.copyOf(notes);
    }
}
