/*
 * Records the outcome of one benchmark run and derives comparisons from its OFF and ON
 * BenchmarkStats. fpsDeltaPercent and frameMillisDelta feed compactSummary. fullSummary embeds
 * that line together with an overhead check against the baseline FPS and the expected run length.
 * The auto-tune recommendation is optional: the shorter constructor leaves it null, and
 * withAutoTuneRecommendation returns a copy with it set, which adds three lines to fullSummary.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Locale;

public record BenchmarkRunResult(boolean successful,
                                 Instant finishedAt,
                                 long totalDurationMillis,
                                 BenchmarkOptions options,
                                 double baselineFps,
                                 BenchmarkStats offStats,
                                 BenchmarkStats onStats,
                                 Path csvPath,
                                 Path summaryPath,
                                 long csvSizeBytes,
                                 AutoTuneRecommendation autoTuneRecommendation) {

    /**
     * Leaves the recommendation null, so fullSummary ends at the Summary line.
     */
    public BenchmarkRunResult(boolean successful,
                              Instant finishedAt,
                              long totalDurationMillis,
                              BenchmarkOptions options,
                              double baselineFps,
                              BenchmarkStats offStats,
                              BenchmarkStats onStats,
                              Path csvPath,
                              Path summaryPath,
                              long csvSizeBytes) {
        this(successful, finishedAt, totalDurationMillis, options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSizeBytes, null);
    }

    public double fpsDeltaPercent() {
        double offFps = offStats.averageFps();
        // A zero or negative OFF average would divide by zero or flip the sign, so the delta is
        // reported as 0.
        if (offFps <= 0.0D) {
            return 0.0D;
        }

        // Positive means ON renders more frames: OFF 100 fps and ON 110 fps give +10.0.
        return ((onStats.averageFps() - offFps) / offFps) * 100.0D;
    }

    public double frameMillisDelta() {
        // Positive means ON frames take longer, the opposite sign sense from fpsDeltaPercent.
        return onStats.averageFrameMillis() - offStats.averageFrameMillis();
    }

    public long expectedDurationMillis() {
        long segmentSeconds = options.warmupSeconds() + options.durationSeconds();
        // The factor 2 counts an OFF and an ON segment per loop: 5 s warmup, 30 s duration and 3
        // loops give 35 * 2 * 3 * 1000 = 210000 ms.
        return segmentSeconds * 2L * options.loops() * 1000L;
    }

    public boolean overheadWarning() {
        // Warns only when even the faster average is below 75% of a positive baseline: a baseline
        // of 200 and a best of 140, which is under 150, give true. A zero baseline or zero
        // averages give false.
        double bestMeasuredFps = Math.max(offStats.averageFps(), onStats.averageFps());
        return baselineFps > 0.0D
                && bestMeasuredFps > 0.0D
                && bestMeasuredFps < baselineFps * 0.75D;
    }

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
                recommendation
        );
    }

    public String compactSummary() {
        // %+ forces a sign, giving for example "ON vs OFF: +10.0% / -0.50 ms".
        return String.format(Locale.ROOT, "ON vs OFF: %+.1f%% / %+.2f ms", fpsDeltaPercent(), frameMillisDelta());
    }

    public String fullSummary() {
        // Null paths print as N/A, and the others are made absolute so the text shows the full
        // location.
        String csv = csvPath == null ? "N/A" : csvPath.toAbsolutePath().toString();
        String summary = summaryPath == null ? "N/A" : summaryPath.toAbsolutePath().toString();
        String text = String.format(
                Locale.ROOT,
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
                compactSummary(),
                overheadWarning() ? "YES" : "no",
                csv,
                summary
        );
        if (autoTuneRecommendation == null) {
            return text;
        }

        return text + System.lineSeparator()
                + "Confidence: " + autoTuneRecommendation.confidence() + System.lineSeparator()
                + "Recommendation: " + recommendationSummary(autoTuneRecommendation) + System.lineSeparator()
                + "Reason: " + autoTuneRecommendation.reasonKey();
    }

    static String recommendationSummary(AutoTuneRecommendation recommendation) {
        // particleBudgetScale is a fraction, so 0.75 prints as particles=75%, rounded to a whole
        // percent.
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
