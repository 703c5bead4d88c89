/*
 * Outcome of a full benchmark run: its options, aggregate OFF and ON stats, output file paths,
 * diagnostics and an optional auto-tune recommendation. The shorter constructors supply empty
 * diagnostics and, if not given, a null recommendation. The compact constructor replaces null
 * diagnostics with the empty result. The derived methods compute deltas, the expected duration and
 * an overhead warning, and fullSummary builds its text from them.
 */
package com.lornevex.gpushift.core;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Locale;

public record BenchmarkRunResult(
        boolean successful,
        Instant finishedAt,
        long totalDurationMillis,
        BenchmarkOptions options,
        double baselineFps,
        BenchmarkStats offStats,
        BenchmarkStats onStats,
        Path csvPath,
        Path summaryPath,
        long csvSizeBytes,
        BenchmarkDiagnosticsResult diagnostics,
        AutoTuneRecommendation autoTuneRecommendation
) {
    /**
     * For runs with neither diagnostics nor a recommendation.
     */
    public BenchmarkRunResult(
            boolean successful,
            Instant finishedAt,
            long totalDurationMillis,
            BenchmarkOptions options,
            double baselineFps,
            BenchmarkStats offStats,
            BenchmarkStats onStats,
            Path csvPath,
            Path summaryPath,
            long csvSizeBytes
    ) {
        this(
                successful,
                finishedAt,
                totalDurationMillis,
                options,
                baselineFps,
                offStats,
                onStats,
                csvPath,
                summaryPath,
                csvSizeBytes,
                BenchmarkDiagnosticsResult.empty(),
                null
        );
    }

    /**
     * For runs with a recommendation but no diagnostics.
     */
    public BenchmarkRunResult(
            boolean successful,
            Instant finishedAt,
            long totalDurationMillis,
            BenchmarkOptions options,
            double baselineFps,
            BenchmarkStats offStats,
            BenchmarkStats onStats,
            Path csvPath,
            Path summaryPath,
            long csvSizeBytes,
            AutoTuneRecommendation autoTuneRecommendation
    ) {
        this(
                successful,
                finishedAt,
                totalDurationMillis,
                options,
                baselineFps,
                offStats,
                onStats,
                csvPath,
                summaryPath,
                csvSizeBytes,
                BenchmarkDiagnosticsResult.empty(),
                autoTuneRecommendation
        );
    }

    public BenchmarkRunResult {
        // Guarantees diagnostics is never null, so the methods below call it without checks;
        // options, offStats and onStats are not defaulted and must be non-null for those methods.
        diagnostics = diagnostics == null ? BenchmarkDiagnosticsResult.empty() : diagnostics;
    }

    /**
     * Uses the paired-loop mean when any loop paired; otherwise compares the aggregates, so OFF 80
     * and ON 84 give +5%.
     */
    public double fpsDeltaPercent() {
        if (!diagnostics.loops().isEmpty()) {
            return diagnostics.pairedDeltaPercent();
        }
        double offAverage = offStats.averageFps();
        if (offAverage <= 0.0D) {
            return 0.0D;
        }
        return ((onStats.averageFps() - offAverage) / offAverage) * 100.0D;
    }

    /**
     * Positive means ON spends more time per frame; ON 16.0 ms against OFF 15.0 ms gives +1.0.
     */
    public double frameMillisDelta() {
        return onStats.averageFrameMillis() - offStats.averageFrameMillis();
    }

    public long expectedDurationMillis() {
        // Each loop runs a warmup and a measured period for both phases; a 10 s warmup, 30 s of
        // measurement and 3 loops give 40 × 2 × 3 × 1000 = 240000 ms.
        return (options.warmupSeconds() + options.durationSeconds()) * 2L * options.loops() * 1000L;
    }

    /**
     * Warns when even the better of the OFF and ON averages is below 75% of baseline; with a
     * baseline of 120, a best of 85 is under 90 and warns.
     */
    public boolean overheadWarning() {
        double bestMeasuredFps = Math.max(offStats.averageFps(), onStats.averageFps());
        return baselineFps > 0.0D && bestMeasuredFps > 0.0D && bestMeasuredFps < baselineFps * 0.75D;
    }

    /**
     * Returns a copy that keeps the existing diagnostics and replaces only the recommendation.
     */
    public BenchmarkRunResult withAutoTuneRecommendation(AutoTuneRecommendation recommendation) {
        return new BenchmarkRunResult(
                successful,
                finishedAt,
                totalDurationMillis,
                options,
                baselineFps,
                offStats,
                onStats,
                csvPath,
                summaryPath,
                csvSizeBytes,
                diagnostics,
                recommendation
        );
    }

    /**
     * The signs are always shown, for example "ON vs OFF: +5.0% / -0.40 ms".
     */
    public String compactSummary() {
        return String.format(
                Locale.ROOT,
                "ON vs OFF: %+.1f%% / %+.2f ms",
                fpsDeltaPercent(),
                frameMillisDelta()
        );
    }

    public String fullSummary() {
        // Missing output paths print as N/A instead of failing.
        String csv = csvPath == null ? "N/A" : csvPath.toAbsolutePath().toString();
        String summary = summaryPath == null ? "N/A" : summaryPath.toAbsolutePath().toString();
        // In the format, %% prints a literal percent sign and %n prints the platform line
        // separator.
        String base = String.format(Locale.ROOT,
                "GpuShift Benchmark%n"
                        + "Status: %s%n"
                        + "Actual duration: %d sec%n"
                        + "Expected duration: %d sec%n"
                        + "Baseline FPS: %.1f%n"
                        + "OFF avg FPS: %.1f%n"
                        + "ON avg FPS: %.1f%n"
                        + "OFF 1%% low FPS: %.1f%n"
                        + "ON 1%% low FPS: %.1f%n"
                        + "OFF 0.1%% low FPS: %.1f%n"
                        + "ON 0.1%% low FPS: %.1f%n"
                        + "Verdict: %s%n"
                        + "Confidence: %s%n"
                        + "Paired spread: %.2f%%%n"
                        + "Activity: %s%n"
                        + "GPU frame time: %s%n"
                        + "Bottleneck: %s%n"
                        + "%s%n"
                        + "Overhead warning: %s%n"
                        + "CSV: %s%n"
                        + "Summary: %s",
                successful ? "Success" : "Failed",
                totalDurationMillis / 1000L,
                expectedDurationMillis() / 1000L,
                baselineFps,
                offStats.averageFps(),
                onStats.averageFps(),
                offStats.onePercentLowFps(),
                onStats.onePercentLowFps(),
                offStats.pointOnePercentLowFps(),
                onStats.pointOnePercentLowFps(),
                diagnostics.verdict(),
                diagnostics.confidence(),
                diagnostics.pairedDeltaStdDevPercent(),
                diagnostics.activity().compactSummary(),
                BenchmarkMetrics.describeGpuFrameTime(diagnostics.averageGpuFrameMillis()),
                diagnostics.bottleneckState(),
                compactSummary(),
                overheadWarning() ? "YES" : "no",
                csv,
                summary
        );
        // The per-loop lines and the analyzer notes are appended only when at least one loop
        // paired, so runs without pairs show no notes.
        if (!diagnostics.loops().isEmpty()) {
            StringBuilder loops = new StringBuilder(base)
                    .append(System.lineSeparator())
                    .append("Paired loops:");
            for (BenchmarkLoopResult loop : diagnostics.loops()) {
                loops.append(System.lineSeparator()).append(String.format(Locale.ROOT,
                        "  %d %s: OFF %.1f / ON %.1f / %+.2f%%",
                        loop.loop(),
                        loop.offFirst() ? "OFF->ON" : "ON->OFF",
                        loop.offAverageFps(),
                        loop.onAverageFps(),
                        loop.deltaPercent()));
            }
            for (String note : diagnostics.notes()) {
                loops.append(System.lineSeparator()).append("Note: ").append(note);
            }
            base = loops.toString();
        }
        // The recommendation lines come last; their Confidence line is the recommendation's own
        // value, separate from the diagnostics confidence printed above.
        if (autoTuneRecommendation == null) {
            return base;
        }
        return base
                + System.lineSeparator() + "Confidence: " + autoTuneRecommendation.confidence()
                + System.lineSeparator() + "Recommendation: " + recommendationSummary(autoTuneRecommendation)
                + System.lineSeparator() + "Reason: " + autoTuneRecommendation.reasonKey();
    }

    /**
     * The particle budget scale is shown as a percent, so 0.75 prints as 75%, and the cull
     * distance is printed in whole meters.
     */
    static String recommendationSummary(AutoTuneRecommendation recommendation) {
        return String.format(
                Locale.ROOT,
                "enabled=%s, profile=%s, particles=%.0f%%, entity=%dm",
                recommendation.enabled(),
                recommendation.profile(),
                recommendation.particleBudgetScale() * 100.0D,
                recommendation.entityCullDistance()
        );
    }
}
