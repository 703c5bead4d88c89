/*
 * Runs an A/B frame-time benchmark. Each loop has an off pass and an on pass, and each pass is a
 * warmup followed by a capture phase. After start, the caller feeds recordFrame every frame: it
 * advances phases by elapsed nanoseconds and publishes the pass through enabledOverride. It also
 * collects samples and off/on stats, but only in capture phases. When the last loop's on capture
 * ends, finish marks the run DONE, optionally writes CSV and summary files, and stores the result.
 */
package com.lornevex.gpushift.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BenchmarkController {
    private BenchmarkOptions options = BenchmarkOptions.defaults();
    private BenchmarkPhase phase = BenchmarkPhase.IDLE;
    private BenchmarkStats offStats = new BenchmarkStats();
    private BenchmarkStats onStats = new BenchmarkStats();
    private final List<BenchmarkSample> samples = new ArrayList<>();
    private BenchmarkRunResult lastResult;
    private long startedNanos;
    private long phaseStartedNanos;
    /**
     * Earliest time the metrics provider may be polled again; start sets it to the start time.
     */
    private long nextMetricsPollNanos;
    private int loop = 1;
    /**
     * FALSE in off-pass phases, TRUE in on-pass phases, and null whenever no phase forces either.
     */
    private Boolean enabledOverride;
    private BenchmarkMetrics latestMetrics = BenchmarkMetrics.unavailable();
    private double baselineFps;

    public BenchmarkOptions options() {
        return this.options;
    }

    public void setOptions(BenchmarkOptions options) {
        // Options are frozen while a run is active; null falls back to defaults.
        if (this.running()) return;
        this.options = options == null ? BenchmarkOptions.defaults() : options;
    }

    public BenchmarkPhase phase() {
        return this.phase;
    }

    public int loop() {
        return this.loop;
    }

    public boolean running() {
        // Every phase other than IDLE, DONE and CANCELLED counts as running.
        return this.phase != BenchmarkPhase.IDLE
                && this.phase != BenchmarkPhase.DONE
                && this.phase != BenchmarkPhase.CANCELLED;
    }

    public Boolean enabledOverride() {
        return this.enabledOverride;
    }

    public BenchmarkRunResult lastResult() {
        return this.lastResult;
    }

    public List<BenchmarkSample> samples() {
        return Collections.unmodifiableList(this.samples);
    }

    public void attachAutoTuneRecommendation(AutoTuneRecommendation recommendation) {
        if (this.lastResult == null || recommendation == null) {
            return;
        }
        this.lastResult = this.lastResult.withAutoTuneRecommendation(recommendation);
        try {
            BenchmarkCsvWriter.rewriteSummary(this.lastResult);
        } catch (IOException ignored) {
            // The in-memory result still keeps the recommendation.
        }
    }

    public void start(long nowNanos) {
        start(nowNanos, 0.0D);
    }

    /**
     * Restarts at loop 1 whatever the current phase, discarding earlier samples, stats and result.
     * A negative baseline clamps to 0. Because the next poll time is set to now, the first
     * captured frame polls metrics at once.
     */
    public void start(long nowNanos, double baselineFps) {
        this.offStats = new BenchmarkStats();
        this.onStats = new BenchmarkStats();
        this.samples.clear();
        this.lastResult = null;
        this.startedNanos = nowNanos;
        this.nextMetricsPollNanos = nowNanos;
        this.latestMetrics = BenchmarkMetrics.unavailable();
        this.baselineFps = Math.max(0.0D, baselineFps);
        this.loop = 1;
        this.transition(BenchmarkPhase.WARMUP_OFF, nowNanos);
    }

    public void cancel() {
        // Samples and stats gathered so far are left in place; only the phase and override change.
        this.phase = BenchmarkPhase.CANCELLED;
        this.enabledOverride = null;
    }

    public void recordFrame(
            long nowNanos,
            double frameMillis,
            GovernorCounterSnapshot counters,
            Path outputDirectory,
            String loaderName,
            BenchmarkMetricsProvider metricsProvider
    ) {
        if (!this.running()) return;

        // Phases advance before the frame is counted, so a frame past a phase's end is credited to
        // the new phase.
        this.advanceIfNeeded(nowNanos, outputDirectory, loaderName);

        // Warmup frames and non-positive frame times are dropped, which also keeps the
        // 1000/frameMillis rate from dividing by zero.
        if (!this.phase.capture() || frameMillis <= 0.0D) {
            return;
        }

        this.refreshMetrics(nowNanos, metricsProvider);

        // CAPTURE_OFF feeds the off stats; any other capture phase feeds the on stats.
        BenchmarkStats stats = this.phase == BenchmarkPhase.CAPTURE_OFF ? this.offStats : this.onStats;
        stats.addFrameMillis(frameMillis);
        this.samples.add(new BenchmarkSample(
                java.lang.System.currentTimeMillis(),
                this.phase,
                this.loop,
                this.options.scenario(),
                1000.0D / frameMillis,
                frameMillis,
                this.latestMetrics,
                counters));
    }

    public long remainingMillis(long nowNanos) {
        if (!this.running()) return 0L;
        long duration = this.phaseDurationNanos();
        long elapsed = Math.max(0L, nowNanos - this.phaseStartedNanos);
        // For example, a 10 s phase with 3.5 s elapsed gives 6500 ms. Time past the end clamps to
        // 0.
        return Math.max(0L, (duration - elapsed) / 1_000_000L);
    }

    private void advanceIfNeeded(long nowNanos, Path outputDirectory, String loaderName) {
        // transition sets the phase start to now, so this loop only repeats when the next phase
        // has zero length. For example, warmupSeconds 0 moves WARMUP_OFF straight to CAPTURE_OFF
        // in one call. Time overrunning a phase is not carried into the next one, and finish ends
        // the loop by setting DONE.
        while (this.running() && nowNanos - this.phaseStartedNanos >= this.phaseDurationNanos()) {
            switch (this.phase) {
                case WARMUP_OFF -> this.transition(BenchmarkPhase.CAPTURE_OFF, nowNanos);
                case CAPTURE_OFF -> this.transition(BenchmarkPhase.WARMUP_ON, nowNanos);
                case WARMUP_ON -> this.transition(BenchmarkPhase.CAPTURE_ON, nowNanos);
                case CAPTURE_ON -> {
                    if (this.loop < this.options.loops()) {
                        this.loop++;
                        this.transition(BenchmarkPhase.WARMUP_OFF, nowNanos);
                    } else {
                        this.finish(nowNanos, outputDirectory, loaderName);
                    }
                }
                default -> {
                    return;
                }
            }
        }
    }

    private long phaseDurationNanos() {
        int seconds = this.phase == BenchmarkPhase.WARMUP_OFF || this.phase == BenchmarkPhase.WARMUP_ON
                ? this.options.warmupSeconds()
                : this.options.durationSeconds();
        // Long multiplication avoids int overflow; 30 seconds gives 30_000_000_000 ns.
        return seconds * 1_000_000_000L;
    }

    private void transition(BenchmarkPhase nextPhase, long nowNanos) {
        this.phase = nextPhase;
        this.phaseStartedNanos = nowNanos;
        this.enabledOverride = nextPhase.offPass() ? Boolean.FALSE : nextPhase.onPass() ? Boolean.TRUE : null;
    }

    private void finish(long nowNanos, Path outputDirectory, String loaderName) {
        this.phase = BenchmarkPhase.DONE;
        this.enabledOverride = null;
        Instant finishedAt = Instant.now();
        String baseName = BenchmarkCsvWriter.fileBaseName(finishedAt);
        Path csvPath = null;
        Path summaryPath = null;
        long csvSize = 0L;
        // CSV output needs both the export option and a directory. On a write failure the path is
        // left null and the recorded size stays 0.
        if (this.options.exportCsv() && outputDirectory != null) {
            try {
                csvPath = BenchmarkCsvWriter.writeCsv(outputDirectory, loaderName, baseName, this.samples);
                csvSize = Files.size(csvPath);
            } catch (IOException ignored) {
                csvPath = null;
            }
        }
        // Built first with a null summary path because writeSummary takes the result, then rebuilt
        // below with the written path.
        this.lastResult = new BenchmarkRunResult(true, finishedAt, Math.max(0L, (nowNanos - this.startedNanos) / 1_000_000L), this.options,
                this.baselineFps, this.offStats, this.onStats, csvPath, summaryPath, csvSize);
        if (outputDirectory != null) {
            try {
                summaryPath = BenchmarkCsvWriter.writeSummary(outputDirectory, baseName, this.lastResult);
                this.lastResult = new BenchmarkRunResult(
                        true,
                        finishedAt,
                        this.lastResult.totalDurationMillis(),
                        this.options,
                        this.baselineFps,
                        this.offStats,
                        this.onStats,
                        csvPath,
                        summaryPath,
                        csvSize);
            } catch (IOException ignored) {
                // The summary file is optional; the in-memory result is kept.
            }
        }
    }

    public long expectedDurationMillis() {
        long oneLoop = this.options.warmupSeconds() + this.options.durationSeconds();
        // Nominal length counting both passes, for example warmup 5, duration 20, loops 3 gives 25
        // × 2 × 3 × 1000 = 150000 ms.
        return oneLoop * 2L * this.options.loops() * 1000L;
    }

    private void refreshMetrics(long nowNanos, BenchmarkMetricsProvider metricsProvider) {
        if (metricsProvider == null || nowNanos < this.nextMetricsPollNanos) {
            return;
        }
        BenchmarkMetrics metrics = metricsProvider.currentMetrics();
        this.latestMetrics = metrics == null ? BenchmarkMetrics.unavailable() : metrics;
        // Polls at most once per second; a null reply becomes the unavailable metrics.
        this.nextMetricsPollNanos = nowNanos + 1_000_000_000L;
    }
}
