/*
 * Holds the system readings for one sample. NaN, named UNAVAILABLE, marks any reading that could
 * not be taken, and format and describeGpuFrameTime render it as text instead of printing NaN. The
 * four-argument constructor covers JVM-only readings. withGpuTiming later adds a GPU frame time
 * and bottleneck state, and the compact constructor validates those two.
 */
package com.lornevex.gpushift.fabricuniversal.core;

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

    public BenchmarkMetrics(double cpuLoad, double gpuLoad, double memoryMb, double vramMb) {
        this(cpuLoad, gpuLoad, memoryMb, vramMb, UNAVAILABLE, BottleneckState.UNAVAILABLE);
    }

    /**
     * Only the GPU time and the bottleneck state are validated; a non-positive time becomes NaN,
     * and CPU, GPU load, memory and VRAM pass through unchanged.
     */
    public BenchmarkMetrics {
        bottleneckState = bottleneckState == null ? BottleneckState.UNAVAILABLE : bottleneckState;
        gpuFrameMillis = Double.isFinite(gpuFrameMillis) && gpuFrameMillis > 0.0D
                ? gpuFrameMillis
                : UNAVAILABLE;
    }

    public static BenchmarkMetrics unavailable() {
        return new BenchmarkMetrics(
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                UNAVAILABLE,
                BottleneckState.UNAVAILABLE);
    }

    public static BenchmarkMetrics currentJvmMetrics() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, in MiB; for example, 512 MiB total with 128 MiB free
        // gives 384.
        double usedMemoryMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0D * 1024.0D);
        return new BenchmarkMetrics(
                detectCpuLoad(),
                UNAVAILABLE,
                usedMemoryMb,
                UNAVAILABLE);
    }

    /**
     * This returns a new instance, and a time of 0 or less still ends up as UNAVAILABLE.
     */
    public BenchmarkMetrics withGpuTiming(double frameMillis, BottleneckState state) {
        return new BenchmarkMetrics(cpuLoad, gpuLoad, memoryMb, vramMb, frameMillis, state);
    }

    public static String format(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f", value) : "N/A";
    }

    public static String describeGpuFrameTime(double value) {
        return Double.isFinite(value)
                ? String.format(Locale.ROOT, "%.2f ms", value)
                : "GPU timing unavailable";
    }

    private static double detectCpuLoad() {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        // getProcessCpuLoad returns a fraction from 0 to 1, or a negative value when it has none,
        // so 0.25 becomes 25. JVMs without this bean type report UNAVAILABLE.
        if (bean instanceof com.sun.management.OperatingSystemMXBean sunBean) {
            double load = sunBean.getProcessCpuLoad();
            if (Double.isFinite(load) && load >= 0.0D) {
                return load * 100.0D;
            }
        }
        return UNAVAILABLE;
    }
}
