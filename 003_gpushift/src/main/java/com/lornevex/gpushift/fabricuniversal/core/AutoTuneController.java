/*
 * Runs a benchmark with fixed auto-tune options and turns its finished result into a
 * recommendation. Call start once, then poll updateFromBenchmark. The running flag here is
 * separate from the benchmark's phase. It clears on completion, cancellation, a return to idle, or
 * cancel().
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class AutoTuneController {
    private boolean running;
    private AutoTuneRecommendation lastRecommendation;

    /**
     * With these options the benchmark expects (5 + 20) × 2 passes × 2 loops = 100 seconds.
     */
    public static BenchmarkOptions autoTuneOptions() {
        return BenchmarkOptions.fromPreset(BenchmarkPreset.QUICK)
                .withWarmupSeconds(5)
                .withDurationSeconds(20)
                .withLoops(2)
                .withRecording(true, true, false, false, true, true);
    }

    /**
     * Refuses while the benchmark is running, so an in-progress run is never replaced. The old
     * recommendation is cleared before the new run starts.
     */
    public boolean start(BenchmarkController benchmark, long nowNanos, double currentFps) {
        if (benchmark == null || benchmark.running()) {
            return false;
        }
        running = true;
        lastRecommendation = null;
        benchmark.setOptions(autoTuneOptions());
        benchmark.start(nowNanos, currentFps);
        return true;
    }

    public boolean running() {
        return running;
    }

    public AutoTuneRecommendation lastRecommendation() {
        return lastRecommendation;
    }

    public boolean updateFromBenchmark(BenchmarkController benchmark, DetectedCompat compat) {
        if (!running || benchmark == null) {
            return false;
        }
        // Returns true only on the call that produces the recommendation. The recommendation is
        // also attached to the benchmark, which rewrites its summary file. Later calls return
        // false.
        if (benchmark.phase() == BenchmarkPhase.DONE && benchmark.lastResult() != null) {
            lastRecommendation = AutoTuneAdvisor.recommend(benchmark.lastResult(), compat);
            benchmark.attachAutoTuneRecommendation(lastRecommendation);
            running = false;
            return true;
        }
        if (benchmark.phase() == BenchmarkPhase.CANCELLED || benchmark.phase() == BenchmarkPhase.IDLE) {
            running = false;
        }
        return false;
    }

    public void cancel() {
        running = false;
    }
}
