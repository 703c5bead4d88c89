/*
 * Per-sample system readings in which NaN marks any value that is unavailable. currentJvmMetrics
 * fills in the process CPU load and used heap. withGpuTiming returns a copy that adds GPU frame
 * time and a bottleneck, and the static helpers print NaN as placeholder text.
 */
package com.lornevex.gpushift.core;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Locale;

public record BenchmarkMetrics(
        double cpuLoad,
        double gpuLoad,
        double memoryMb,
        double vramMb,
        double gpuFrameMillis,
        BottleneckState bottleneckState
) {
    public static final double UNAVAILABLE = Double.NaN;

    /**
     * Builds metrics without GPU timing: frame time is NaN and the bottleneck is UNAVAILABLE.
     */
    public BenchmarkMetrics(double cpuLoad, double gpuLoad, double memoryMb, double vramMb) {
        this(cpuLoad, gpuLoad, memoryMb, vramMb, Double.NaN, BottleneckState.UNAVAILABLE);
    }

    public BenchmarkMetrics {
        bottleneckState = bottleneckState == null ? BottleneckState.UNAVAILABLE : bottleneckState;
        // A non-finite or non-positive frame time is stored as NaN, so 0 ms counts as no timing
        // everywhere downstream.
        gpuFrameMillis = Double.isFinite(gpuFrameMillis) && gpuFrameMillis > 0.0D
                ? gpuFrameMillis
                : Double.NaN;
    }

    public static BenchmarkMetrics unavailable() {
        return new BenchmarkMetrics(
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                BottleneckState.UNAVAILABLE
        );
    }

    public static BenchmarkMetrics currentJvmMetrics() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free; 512 MiB total with 128 MiB free gives 384.0 MB.
        long usedBytes = runtime.totalMemory() - runtime.freeMemory();
        return new BenchmarkMetrics(
                detectCpuLoad(),
                UNAVAILABLE,
                usedBytes / (1024.0D * 1024.0D),
                UNAVAILABLE
        );
    }

    public BenchmarkMetrics withGpuTiming(double gpuFrameMillis, BottleneckState bottleneckState) {
        return new BenchmarkMetrics(
                this.cpuLoad,
                this.gpuLoad,
                this.memoryMb,
                this.vramMb,
                gpuFrameMillis,
                bottleneckState
        );
    }

    public static String format(double value) {
        // Locale.ROOT keeps the decimal point a period whatever the default locale is; NaN prints
        // as N/A.
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f", value) : "N/A";
    }

    public static String describeGpuFrameTime(double gpuFrameMillis) {
        return Double.isFinite(gpuFrameMillis)
                ? String.format(Locale.ROOT, "%.2f ms", gpuFrameMillis)
                : "GPU timing unavailable";
    }

    private static double detectCpuLoad() {
        OperatingSystemMXBean operatingSystem = ManagementFactory.getOperatingSystemMXBean();
        // The com.sun interface is present only on JVMs that provide it; its load is a fraction
        // from 0 to 1, negative when unavailable, so 0.25 becomes 25.0.
        if (operatingSystem instanceof com.sun.management.OperatingSystemMXBean sunOperatingSystem) {
            double processLoad = sunOperatingSystem.getProcessCpuLoad();
            if (Double.isFinite(processLoad) && processLoad >= 0.0D) {
                return processLoad * 100.0D;
            }
        }
        return UNAVAILABLE;
    }
}
