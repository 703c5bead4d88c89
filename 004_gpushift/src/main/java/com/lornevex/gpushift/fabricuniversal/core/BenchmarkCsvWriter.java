/*
 * Writes benchmark output: a CSV with one row per captured sample and a plain-text summary of a
 * finished run. Callers take one name from fileBaseName per run, so both files share a timestamped
 * base name. writeCsv and writeSummary create the directory and write their files, and
 * rewriteSummary regenerates the summary at the path already stored in the result. Numbers are
 * formatted with Locale.ROOT, so decimals use a dot and never split CSV columns.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public final class BenchmarkCsvWriter {
    /**
     * Fifteen columns; the row builder below must append its values in exactly this order.
     */
    private static final String HEADER = "timestamp,loader,phase,loop,scenario,fps,frame_ms,cpu_load,gpu_load,memory_mb,vram_mb,ent_skip,ent_protect,part_skip,part_protect";

    private BenchmarkCsvWriter() {
    }

    /**
     * Builds the whole file in memory and writes it in one call, replacing any existing file of
     * the same name. Missing metrics fall back to the unavailable values and missing counters to
     * zeros, so every row has all fifteen fields.
     */
    public static Path writeCsv(Path directory, String loader, String baseName, List<BenchmarkSample> samples) throws IOException {
        Files.createDirectories(directory);
        Path csvPath = directory.resolve(baseName + ".csv");
        StringBuilder builder = new StringBuilder(HEADER).append(System.lineSeparator());
        for (BenchmarkSample sample : samples) {
            BenchmarkMetrics metrics = sample.metrics() == null ? BenchmarkMetrics.unavailable() : sample.metrics();
            GovernorCounterSnapshot counters = sample.counters() == null ? new GovernorCounterSnapshot(0, 0, 0, 0) : sample.counters();
            // Only the loader and scenario names are escaped; the other fields are numbers or the
            // phase name.
            builder.append(sample.timestampMillis()).append(',')
                    .append(escape(loader)).append(',')
                    .append(sample.phase()).append(',')
                    .append(sample.loop()).append(',')
                    .append(escape(sample.scenario().displayName())).append(',')
                    .append(format(sample.fps())).append(',')
                    .append(format(sample.frameMillis())).append(',')
                    .append(BenchmarkMetrics.format(metrics.cpuLoad())).append(',')
                    .append(BenchmarkMetrics.format(metrics.gpuLoad())).append(',')
                    .append(BenchmarkMetrics.format(metrics.memoryMb())).append(',')
                    .append(BenchmarkMetrics.format(metrics.vramMb())).append(',')
                    .append(counters.entitiesSkipped()).append(',')
                    .append(counters.entitiesProtected()).append(',')
                    .append(counters.particlesSkipped()).append(',')
                    .append(counters.particlesProtected()).append(System.lineSeparator());
        }
        Files.writeString(csvPath, builder.toString(), StandardCharsets.UTF_8);
        return csvPath;
    }

    public static Path writeSummary(Path directory, String baseName, BenchmarkRunResult result) throws IOException {
        Files.createDirectories(directory);
        Path summaryPath = directory.resolve(baseName + ".txt");
        Files.writeString(summaryPath, summaryText(result), StandardCharsets.UTF_8);
        return summaryPath;
    }

    /**
     * Does nothing for a null result or one without a summary path, such as when the first summary
     * write failed.
     */
    public static void rewriteSummary(BenchmarkRunResult result) throws IOException {
        if (result == null || result.summaryPath() == null) {
            return;
        }
        Files.writeString(result.summaryPath(), summaryText(result), StandardCharsets.UTF_8);
    }

    /**
     * Durations are shown in whole seconds by integer division, so 99999 ms prints as 99 sec. The
     * auto-tune section is appended only when a recommendation is attached.
     */
    static String summaryText(BenchmarkRunResult result) {
        return "GpuShift Benchmark" + System.lineSeparator()
                + "Finished: " + result.finishedAt() + System.lineSeparator()
                + "Scenario: " + result.options().scenario().displayName() + System.lineSeparator()
                + "Actual duration: " + (result.totalDurationMillis() / 1000L) + " sec" + System.lineSeparator()
                + "Expected duration: " + (result.expectedDurationMillis() / 1000L) + " sec" + System.lineSeparator()
                + "Baseline FPS: " + format(result.baselineFps()) + System.lineSeparator()
                + "OFF avg FPS: " + format(result.offStats().averageFps()) + System.lineSeparator()
                + "ON avg FPS: " + format(result.onStats().averageFps()) + System.lineSeparator()
                + "OFF 1% low FPS: " + format(result.offStats().onePercentLowFps()) + System.lineSeparator()
                + "ON 1% low FPS: " + format(result.onStats().onePercentLowFps()) + System.lineSeparator()
                + result.compactSummary() + System.lineSeparator()
                + autoTuneSummary(result);
    }

    private static String autoTuneSummary(BenchmarkRunResult result) {
        var recommendation = result.autoTuneRecommendation();
        if (recommendation == null) {
            return "";
        }
        return "Confidence: " + recommendation.confidence() + System.lineSeparator()
                + "Recommendation: " + BenchmarkRunResult.recommendationSummary(recommendation) + System.lineSeparator()
                + "Reason: " + recommendation.reasonKey() + System.lineSeparator();
    }

    /**
     * Uses the system time zone at one-second resolution, so two runs finishing in the same second
     * get the same name and the later write replaces the earlier files.
     */
    public static String fileBaseName(Instant instant) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss", Locale.ROOT)
                .withZone(ZoneId.systemDefault());
        return "benchmark_" + formatter.format(instant);
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Quotes a field that contains a comma, quote or line break and doubles any inner quotes, so
     * a"b becomes "a""b"; null becomes an empty field.
     */
    private static String escape(String value) {
        String safe = value == null ? "" : value;
        if (safe.contains(",") || safe.contains("\"") || safe.contains("\n") || safe.contains("\r")) {
            return "\"" + safe.replace("\"", "\"\"") + "\"";
        }
        return safe;
    }
}
