/*
 * Reduces a list of frame times in milliseconds to one summary: mean frame time, the fps derived
 * from it, 1% low fps, p99 frame time and the count of usable frames. Null, non-finite and
 * non-positive entries are filtered out first, and a null or fully filtered list yields all zeros
 * with frameCount 0.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.util.List;

public record CalibrationFrameBucket(
        double averageFrameMillis,
        double averageFps,
        double onePercentLowFps,
        double p99FrameMillis,
        int frameCount
) {
    public static CalibrationFrameBucket fromFrames(List<Double> frameMillis) {
        List<Double> source = frameMillis == null ? List.of() : frameMillis.stream()
                .filter(value -> value != null && Double.isFinite(value) && value > 0.0D)
                .toList();
        if (source.isEmpty()) {
            return new CalibrationFrameBucket(0.0D, 0.0D, 0.0D, 0.0D, 0);
        }
        double average = source.stream().mapToDouble(Double::doubleValue).average().orElse(0.0D);
        List<Double> sorted = source.stream().sorted().toList();
        List<Double> fps = source.stream()
                .map(value -> 1000.0D / value)
                .sorted()
                .toList();
        // The 1% low averages the slowest fps values, which sit first after the ascending sort:
        // 250 frames give ceil(2.5) = 3 values, and any count under 100 still uses one.
        int lowCount = Math.max(1, (int) Math.ceil(fps.size() * 0.01D));
        double low = fps.stream()
                .limit(lowCount)
                .mapToDouble(Double::doubleValue)
                .average()
                .orElse(0.0D);
        // Ascending frame times, so for 250 frames the index is ceil(247.5) - 1 = 247; the clamp
        // keeps a single frame at index 0.
        int p99Index = Math.max(0, Math.min(sorted.size() - 1, (int) Math.ceil(sorted.size() * 0.99D) - 1));
        // Average fps is 1000 over the mean frame time, not the mean of per-frame fps, so slow
        // frames weigh more heavily.
        return new CalibrationFrameBucket(average, 1000.0D / average, low, sorted.get(p99Index), source.size());
    }
}
