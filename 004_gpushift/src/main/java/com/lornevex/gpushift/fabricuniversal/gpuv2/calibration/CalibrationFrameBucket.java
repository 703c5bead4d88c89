/*
 * Reduces one bucket of frame times in milliseconds to five values: average frame time, average
 * FPS, 1% low FPS, 99th-percentile frame time and the count of usable frames. Null, non-finite and
 * non-positive entries are ignored, and the all-zero bucket with a count of zero stands for no
 * usable frames.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.util.List;

/** One-wall-clock-second bucket used for memory-bounded calibration telemetry. */
public record CalibrationFrameBucket(
        double averageFrameMillis,
        double averageFps,
        double onePercentLowFps,
        double p99FrameMillis,
        int frameCount
) {
    public static CalibrationFrameBucket fromFrames(List<Double> source) {
        List<Double> frames = source == null ? List.of() : source.stream()
                .filter(value -> value != null && Double.isFinite(value) && value > 0.0)
                .toList();
        if (frames.isEmpty()) return new CalibrationFrameBucket(0.0, 0.0, 0.0, 0.0, 0);
        double average = frames.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        List<Double> sortedFrame = frames.stream().sorted().toList();
        List<Double> sortedFps = frames.stream().map(value -> 1000.0 / value).sorted().toList();
        // The 1% low is the mean of the slowest ceil(1%) of per-frame FPS values, with at least
        // one: 150 frames give ceil(1.5) = 2 values.
        int lowCount = Math.max(1, (int) Math.ceil(sortedFps.size() * 0.01));
        double low = sortedFps.stream().limit(lowCount).mapToDouble(Double::doubleValue).average().orElse(0.0);
        // With 150 frames, ceil(148.5) - 1 = 148, which is the second-largest frame time; the
        // clamp keeps the index in range for a single frame.
        int p99Index = Math.max(0, Math.min(sortedFrame.size() - 1, (int) Math.ceil(sortedFrame.size() * 0.99) - 1));
        return new CalibrationFrameBucket(average, 1000.0 / average, low, sortedFrame.get(p99Index), frames.size());
    }
}
