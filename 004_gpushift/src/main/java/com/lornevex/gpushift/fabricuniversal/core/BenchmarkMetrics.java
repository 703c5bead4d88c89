/*
 * Holds one reading of CPU load, GPU load, memory and VRAM, with NaN for any value that cannot be
 * measured. Only CPU load and JVM heap use are filled in by currentJvmMetrics, and format prints
 * NaN or infinite values as N/A.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Locale;

public record BenchmarkMetrics(double cpuLoad, double gpuLoad, double memoryMb, double vramMb) {
    public static final double UNAVAILABLE = Double.NaN;

    public static BenchmarkMetrics unavailable() {
        return new BenchmarkMetrics(UNAVAILABLE, UNAVAILABLE, UNAVAILABLE, UNAVAILABLE);
    }

    public static BenchmarkMetrics currentJvmMetrics() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is allocated minus free, so 512 MiB total with 128 MiB free gives 384.0.
        long used = runtime.totalMemory() - runtime.freeMemory();
        return new BenchmarkMetrics(
                detectCpuLoad(),
                UNAVAILABLE,
                used / (1024.0 * 1024.0),
                UNAVAILABLE
        );
    }

    public static String format(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f", value) : "N/A";
    }

    private static double detectCpuLoad() {
        OperatingSystemMXBean genericBean = ManagementFactory.getOperatingSystemMXBean();
        // The process CPU load comes as a 0 to 1 fraction, or negative when not available, so 0.25
        // becomes 25.0.
        if (genericBean instanceof com.sun.management.OperatingSystemMXBean bean) {
            double processLoad = bean.getProcessCpuLoad();
            if (Double.isFinite(processLoad) && processLoad >= 0) {
                return processLoad * 100.0;
            }
        }

        return Double.NaN;
    }
}
