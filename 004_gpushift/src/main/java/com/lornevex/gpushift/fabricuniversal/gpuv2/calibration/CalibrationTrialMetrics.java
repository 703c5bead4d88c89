/*
 * Summarizes a trial as a list of per-second buckets plus statistics averaged across them, and
 * compares a trial with a baseline as percentage changes. The statistics are means of the bucket
 * values, not of the raw frames, so each bucket weighs the same whatever its frame count. merge
 * pools the buckets of several trials and recomputes everything.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.util.ArrayList;
import java.util.List;

/** Metrics derived from per-bucket frame statistics. */
public record CalibrationTrialMetrics(
        List<CalibrationFrameBucket> buckets,
        double averageFrameMillis,
        double averageFps,
        double onePercentLowFps,
        double p99FrameMillis,
        double coefficientOfVariation
) {
    public static CalibrationTrialMetrics fromSamples(List<Double> source) {
        // All samples go into one bucket, so the result has a single bucket and noisy() reports it
        // as noisy.
        CalibrationFrameBucket bucket = CalibrationFrameBucket.fromFrames(source);
        return bucket.frameCount() == 0
                ? empty()
                : fromBuckets(List.of(bucket));
    }

    public static CalibrationTrialMetrics fromBuckets(List<CalibrationFrameBucket> source) {
        List<CalibrationFrameBucket> buckets = source == null ? List.of() : source.stream()
                .filter(bucket -> bucket != null && bucket.frameCount() > 0)
                .toList();
        if (buckets.isEmpty()) return empty();
        double averageFrame = buckets.stream().mapToDouble(CalibrationFrameBucket::averageFrameMillis).average().orElse(0.0);
        double averageFps = buckets.stream().mapToDouble(CalibrationFrameBucket::averageFps).average().orElse(0.0);
        double low = buckets.stream().mapToDouble(CalibrationFrameBucket::onePercentLowFps).average().orElse(0.0);
        double p99 = buckets.stream().mapToDouble(CalibrationFrameBucket::p99FrameMillis).average().orElse(0.0);
        // The population variance of the bucket FPS values around their mean, divided by the mean
        // after the square root, gives the coefficient of variation. For buckets at 90 and 110
        // FPS, the mean is 100, the deviation is 10 and the result is 0.10; the 0.001 floor
        // prevents division by zero.
        double variance = buckets.stream()
                .mapToDouble(bucket -> {
                    double delta = bucket.averageFps() - averageFps;
                    return delta * delta;
                })
                .average()
                .orElse(0.0);
        return new CalibrationTrialMetrics(
                List.copyOf(buckets),
                averageFrame,
                averageFps,
                low,
                p99,
                Math.sqrt(variance) / Math.max(0.001, averageFps)
        );
    }

    /**
     * No buckets and a variation of 1.0 mean that noisy() is true for empty metrics.
     */
    private static CalibrationTrialMetrics empty() {
        return new CalibrationTrialMetrics(List.of(), 0.0, 0.0, 0.0, 0.0, 1.0);
    }

    public static CalibrationTrialMetrics merge(List<CalibrationTrialMetrics> metrics) {
        List<CalibrationFrameBucket> buckets = new ArrayList<>();
        if (metrics != null) {
            metrics.stream()
                    .filter(value -> value != null)
                    .forEach(value -> buckets.addAll(value.buckets));
        }
        return fromBuckets(buckets);
    }

    /**
     * Noisy when there are fewer than five buckets or the FPS spread is above 20% of the mean.
     */
    public boolean noisy() {
        return buckets.size() < 5 || coefficientOfVariation > 0.20;
    }

    /**
     * Positive means more FPS than the baseline, so 110 against 100 gives 10; a null or zero
     * baseline gives 0.
     */
    public double averageGainPercent(CalibrationTrialMetrics baseline) {
        return percent(averageFps, baseline == null ? 0.0 : baseline.averageFps);
    }

    public double lowGainPercent(CalibrationTrialMetrics baseline) {
        return percent(onePercentLowFps, baseline == null ? 0.0 : baseline.onePercentLowFps);
    }

    /**
     * Positive means slower worst frames: 18 ms against 20 ms gives -10, an improvement.
     */
    public double p99DeltaPercent(CalibrationTrialMetrics baseline) {
        double base = baseline == null ? 0.0 : baseline.p99FrameMillis;
        return base <= 0.0 ? 0.0 : (p99FrameMillis - base) / base * 100.0;
    }

    private static double percent(double value, double baseline) {
        return baseline <= 0.0 ? 0.0 : (value - baseline) / baseline * 100.0;
    }
}
