package com.lornevex.gpushift.fabricuniversal.core;

import java.nio.file.Path;

/** Drives a BenchmarkController with explicit nanosecond times: one frame every half second until the run ends. */
final class BenchmarkDriver {
    static final long SECOND = 1_000_000_000L;
    static final String LOADER = "fabric";
    /**
     * These four counters appear in the CSV as ent_skip, ent_protect, part_skip and part_protect.
     */
    static final GovernorCounterSnapshot COUNTERS = new GovernorCounterSnapshot(3, 1, 7, 2);
    // One GPU particle draw per frame counts as an eligible GpuShift workload.
    static final BenchmarkDiagnosticsProvider WORKLOAD = () -> new BenchmarkDiagnosticsSnapshot(
            0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 1L, 0L, 0L, 0L, false, 0L, 0L, 0, 0.0D);

    private BenchmarkDriver() {
    }

    static BenchmarkOptions shortOptions(int loops) {
        // A 1 s warmup and a 15 s capture per half make each loop 32 s, or 64 frames at
        // half-second steps.
        return BenchmarkOptions.fromPreset(BenchmarkPreset.QUICK).withWarmupSeconds(1).withDurationSeconds(15).withLoops(loops);
    }

    // Frames take offMillis while GpuShift is forced off and onMillis[loop - 1] while it is forced on.
    static BenchmarkController run(BenchmarkOptions options, double offMillis, double[] onMillis, Path directory,
                                   BenchmarkMetricsProvider metrics, BenchmarkDiagnosticsProvider diagnostics) {
        BenchmarkController controller = new BenchmarkController();
        controller.setOptions(options);
        long now = 0L;
        controller.start(now);
        while (controller.running()) {
            // Every phase length is a whole number of half seconds, so phase changes land exactly
            // on a frame.
            now += SECOND / 2L;
            // onMillis is indexed by loop, so it needs at least as many entries as there are
            // loops.
            double frameMillis = Boolean.TRUE.equals(controller.enabledOverride()) ? onMillis[controller.loop() - 1] : offMillis;
            controller.recordFrame(now, frameMillis, COUNTERS, directory, LOADER, metrics, diagnostics);
        }
        return controller;
    }
}
