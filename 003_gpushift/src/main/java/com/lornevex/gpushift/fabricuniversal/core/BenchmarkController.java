/*
 * Drives an A/B frame-time benchmark as a state machine of phases. Each loop has a warmup pass and
 * a capture pass with the feature forced off, and the same pair with it forced on. Which pair
 * comes first alternates per loop, and enabledOverride tells the caller which state to force.
 * recordFrame is the per-frame entry point: it refreshes diagnostics, advances phases by elapsed
 * time, and stores capture samples and stats. After the last loop it exports files, analyses the
 * samples and keeps the result in lastResult.
 */
package com.lornevex.gpushift.fabricuniversal.core;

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
    /**
     * Collects loop-1 warmup frames to derive a baseline FPS when start received none.
     */
    private BenchmarkStats baselineWarmupStats = new BenchmarkStats();
    private final List<BenchmarkSample> samples = new ArrayList<>();
    private final BenchmarkActivityAccumulator activityAccumulator = new BenchmarkActivityAccumulator();
    private BenchmarkRunResult lastResult;
    private BenchmarkEnvironmentSnapshot environment = BenchmarkEnvironmentSnapshot.unknown();
    private long startedNanos;
    private long phaseStartedNanos;
    private long nextMetricsPollNanos;
    private int loop = 1;
    /**
     * Null whenever the current phase is neither an off pass nor an on pass.
     */
    private Boolean enabledOverride;
    private BenchmarkMetrics latestMetrics = BenchmarkMetrics.unavailable();
    private BenchmarkDiagnosticsSnapshot latestDiagnostics = BenchmarkDiagnosticsSnapshot.empty();
    /**
     * Zero means the baseline is measured during the first warmup.
     */
    private double baselineFps;

    public BenchmarkOptions options() {
        return options;
    }

    /**
     * Ignored while a run is in progress, so durations and the loop count cannot change mid-run.
     * Null restores the defaults.
     */
    public void setOptions(BenchmarkOptions options) {
        if (!running()) {
            this.options = options == null ? BenchmarkOptions.defaults() : options;
        }
    }

    public BenchmarkPhase phase() {
        return phase;
    }

    public int loop() {
        return loop;
    }

    /**
     * IDLE, DONE and CANCELLED are the resting phases; every other phase counts as running.
     */
    public boolean running() {
        return phase != BenchmarkPhase.IDLE && phase != BenchmarkPhase.DONE && phase != BenchmarkPhase.CANCELLED;
    }

    public Boolean enabledOverride() {
        return enabledOverride;
    }

    public BenchmarkRunResult lastResult() {
        return lastResult;
    }

    public List<BenchmarkSample> samples() {
        return Collections.unmodifiableList(samples);
    }

    public BenchmarkEnvironmentSnapshot environment() {
        return environment;
    }

    /**
     * Replaces lastResult with a copy that carries the recommendation, then rewrites the summary
     * file. If the rewrite fails, the in-memory result is still updated.
     */
    public void attachAutoTuneRecommendation(AutoTuneRecommendation recommendation) {
        if (lastResult == null || recommendation == null) {
            return;
        }
        lastResult = lastResult.withAutoTuneRecommendation(recommendation);
        try {
            BenchmarkCsvWriter.rewriteSummary(lastResult);
        } catch (IOException ignored) {
        }
    }

    public void start(long nowNanos) {
        start(nowNanos, 0.0D, BenchmarkEnvironmentSnapshot.unknown());
    }

    public void start(long nowNanos, double baselineFps) {
        start(nowNanos, baselineFps, BenchmarkEnvironmentSnapshot.unknown());
    }

    /**
     * Clears all per-run state, including lastResult, then enters WARMUP_OFF on loop 1. A negative
     * baseline is clamped to zero, which triggers measurement during the first warmup.
     */
    public void start(long nowNanos, double baselineFps, BenchmarkEnvironmentSnapshot environment) {
        offStats = new BenchmarkStats();
        onStats = new BenchmarkStats();
        baselineWarmupStats = new BenchmarkStats();
        samples.clear();
        activityAccumulator.reset();
        latestDiagnostics = BenchmarkDiagnosticsSnapshot.empty();
        lastResult = null;
        startedNanos = nowNanos;
        nextMetricsPollNanos = nowNanos;
        latestMetrics = BenchmarkMetrics.unavailable();
        this.baselineFps = Math.max(0.0D, baselineFps);
        this.environment = environment == null ? BenchmarkEnvironmentSnapshot.unknown() : environment;
        loop = 1;
        transition(BenchmarkPhase.WARMUP_OFF, nowNanos);
    }

    /**
     * No result is produced, and the samples stay until the next start.
     */
    public void cancel() {
        phase = BenchmarkPhase.CANCELLED;
        enabledOverride = null;
    }

    public void recordFrame(long nowNanos, double frameMillis, GovernorCounterSnapshot counters, Path gameDirectory,
            String loaderName, BenchmarkMetricsProvider metricsProvider) {
        recordFrame(nowNanos, frameMillis, counters, gameDirectory, loaderName, metricsProvider,
                BenchmarkDiagnosticsSnapshot::empty);
    }

    public void recordFrame(long nowNanos, double frameMillis, GovernorCounterSnapshot counters, Path gameDirectory,
            String loaderName, BenchmarkMetricsProvider metricsProvider, BenchmarkDiagnosticsProvider diagnosticsProvider) {
        if (!running()) {
            return;
        }
        // The frame is added before advancing, so the last warmup frame counts before the
        // transition reads the average.
        if (frameMillis > 0.0D && baselineFps <= 0.0D && loop == 1 && phase == BenchmarkPhase.WARMUP_OFF) {
            baselineWarmupStats.addFrameMillis(frameMillis);
        }
        // Runs on every running frame, warmups included, so the activity totals cover the whole
        // run.
        refreshDiagnostics(diagnosticsProvider);
        advanceIfNeeded(nowNanos, gameDirectory, loaderName);
        // Checked after advancing, so a frame that crosses a phase boundary is stored under the
        // new phase.
        if (!phase.capture() || frameMillis <= 0.0D) {
            return;
        }
        refreshMetrics(nowNanos, metricsProvider);
        // Any capture phase other than CAPTURE_OFF is recorded as the on pass.
        BenchmarkStats stats = phase == BenchmarkPhase.CAPTURE_OFF ? offStats : onStats;
        stats.addFrameMillis(frameMillis);
        // Instantaneous FPS from frame time: 16.0 ms gives 62.5 FPS.
        samples.add(new BenchmarkSample(System.currentTimeMillis(), phase, loop, options.scenario(),
                1000.0D / frameMillis, frameMillis, latestMetrics, counters, latestDiagnostics));
    }

    /**
     * Covers the current phase only, not the whole run.
     */
    public long remainingMillis(long nowNanos) {
        if (!running()) {
            return 0L;
        }
        long duration = phaseDurationNanos();
        long elapsed = Math.max(0L, nowNanos - phaseStartedNanos);
        return Math.max(0L, (duration - elapsed) / 1_000_000L);
    }

    private void advanceIfNeeded(long nowNanos, Path gameDirectory, String loaderName) {
        // Each transition restamps the phase start with nowNanos, so a second iteration happens
        // only when the new phase lasts zero seconds.
        while (running() && nowNanos - phaseStartedNanos >= phaseDurationNanos()) {
            if (phase == BenchmarkPhase.WARMUP_OFF && loop == 1 && baselineFps <= 0.0D) {
                baselineFps = baselineWarmupStats.averageFps();
            }
            if (phase == BenchmarkPhase.WARMUP_OFF) {
                transition(BenchmarkPhase.CAPTURE_OFF, nowNanos);
            } else if (phase == BenchmarkPhase.WARMUP_ON) {
                transition(BenchmarkPhase.CAPTURE_ON, nowNanos);
            } else if (phase.capture() && isFirstPassOfLoop(phase, loop)) {
                transition(phase == BenchmarkPhase.CAPTURE_OFF ? BenchmarkPhase.WARMUP_ON : BenchmarkPhase.WARMUP_OFF, nowNanos);
            } else if (!phase.capture()) {
                return;
            } else if (loop < options.loops()) {
                loop++;
                transition(firstWarmupForLoop(loop), nowNanos);
            } else {
                finish(nowNanos, gameDirectory, loaderName);
            }
        }
    }

    // Odd loops start with the off pass, even loops with the on pass.
    private static BenchmarkPhase firstWarmupForLoop(int loop) {
        return loop % 2 == 1 ? BenchmarkPhase.WARMUP_OFF : BenchmarkPhase.WARMUP_ON;
    }

    /**
     * Tells whether a capture phase is the first of its loop's two captures, using the same
     * odd/even rule as firstWarmupForLoop.
     */
    private static boolean isFirstPassOfLoop(BenchmarkPhase phase, int loop) {
        return loop % 2 == 1 ? phase == BenchmarkPhase.CAPTURE_OFF : phase == BenchmarkPhase.CAPTURE_ON;
    }

    private long phaseDurationNanos() {
        int seconds = phase == BenchmarkPhase.WARMUP_OFF || phase == BenchmarkPhase.WARMUP_ON
                ? options.warmupSeconds() : options.durationSeconds();
        // Multiplied as a long, so 20 seconds gives 20,000,000,000 ns without int overflow.
        return seconds * 1_000_000_000L;
    }

    private void transition(BenchmarkPhase nextPhase, long nowNanos) {
        phase = nextPhase;
        phaseStartedNanos = nowNanos;
        enabledOverride = nextPhase.offPass() ? Boolean.FALSE : nextPhase.onPass() ? Boolean.TRUE : null;
    }

    /**
     * Sets DONE first, so running() turns false and the advance loop stops. CSV export runs only
     * when enabled and a game directory is given; a failed export leaves a null path and size 0.
     */
    private void finish(long nowNanos, Path gameDirectory, String loaderName) {
        phase = BenchmarkPhase.DONE;
        enabledOverride = null;
        Instant finishedAt = Instant.now();
        String baseName = BenchmarkCsvWriter.fileBaseName(finishedAt);
        Path csvPath = null;
        Path summaryPath = null;
        long csvSize = 0L;
        if (options.exportCsv() && gameDirectory != null) {
            try {
                csvPath = BenchmarkCsvWriter.writeCsv(gameDirectory, loaderName, baseName, samples);
                csvSize = Files.size(csvPath);
            } catch (IOException ignored) {
                csvPath = null;
            }
        }
        // Uses the in-memory samples and stats, so the analysis runs even when export is off or
        // fails.
        BenchmarkDiagnosticsResult diagnostics = BenchmarkDiagnosticsAnalyzer.analyze(samples, offStats, onStats,
                activityAccumulator.summary(), environment);
        lastResult = new BenchmarkRunResult(true, finishedAt, Math.max(0L, (nowNanos - startedNanos) / 1_000_000L),
                options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSize, diagnostics, null);
        // The summary file is written from the first result, then the result is rebuilt so it
        // records the summary path. A failed write leaves summaryPath null.
        if (gameDirectory != null) {
            try {
                summaryPath = BenchmarkCsvWriter.writeSummary(gameDirectory, baseName, lastResult);
                lastResult = new BenchmarkRunResult(true, finishedAt, lastResult.totalDurationMillis(),
                        options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSize, diagnostics, null);
            } catch (IOException ignored) {
            }
        }
    }


    public long expectedDurationMillis() {
        // Example: 5 s warmup, 20 s capture and 2 loops give (5 + 20) × 2 × 2 × 1000 = 100,000 ms.
        // Phases advance only when frames arrive, so real time can be longer.
        return (options.warmupSeconds() + options.durationSeconds()) * 2L * options.loops() * 1000L;
    }

    /**
     * Polls at most once per second, and samples in between reuse the last metrics. A null reading
     * becomes unavailable.
     */
    private void refreshMetrics(long nowNanos, BenchmarkMetricsProvider metricsProvider) {
        if (metricsProvider == null || nowNanos < nextMetricsPollNanos) {
            return;
        }
        BenchmarkMetrics metrics = metricsProvider.currentMetrics();
        latestMetrics = metrics == null ? BenchmarkMetrics.unavailable() : metrics;
        nextMetricsPollNanos = nowNanos + 1_000_000_000L;
    }

    private void refreshDiagnostics(BenchmarkDiagnosticsProvider diagnosticsProvider) {
        // A missing provider or snapshot becomes an empty snapshot, which still goes to the
        // accumulator.
        BenchmarkDiagnosticsSnapshot snapshot = diagnosticsProvider == null ? null : diagnosticsProvider.snapshot();
        latestDiagnostics = snapshot == null ? BenchmarkDiagnosticsSnapshot.empty() : snapshot;
        activityAccumulator.add(latestDiagnostics);
    }
}
