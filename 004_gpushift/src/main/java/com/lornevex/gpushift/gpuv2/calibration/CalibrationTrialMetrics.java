/*
 * Turns one-second frame buckets into trial statistics and compares trials with a baseline. Each
 * statistic is the plain mean of the bucket values, so a short bucket counts as much as a full
 * one. The coefficient of variation is the spread of bucket fps relative to their mean. Gains are
 * percentages against a baseline and are 0 when the baseline is missing or not positive.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.util.ArrayList;
import java.util.List;

public record CalibrationTrialMetrics(
        List<CalibrationFrameBucket> buckets,
        double averageFrameMillis,
        double averageFps,
        double onePercentLowFps,
        double p99FrameMillis,
        double coefficientOfVariation
) {
    public static CalibrationTrialMetrics fromSamples(List<Double> frameMillis) {
        CalibrationFrameBucket bucket = CalibrationFrameBucket.fromFrames(frameMillis);
        // All samples become a single bucket, so the result always reports noisy.
        return bucket.frameCount() == 0 ? empty() : fromBuckets(List.of(bucket));
    }

    public static CalibrationTrialMetrics fromBuckets(List<CalibrationFrameBucket> source) {
        // Null buckets and buckets without frames are dropped before averaging.
        List<CalibrationFrameBucket> buckets = source == null ? List.of() : source.stream()
                .filter(bucket -> bucket != null && bucket.frameCount() > 0)
                .toList();
        if (buckets.isEmpty()) {
            return empty();
        }
        double frame = buckets.stream().mapToDouble(CalibrationFrameBucket::averageFrameMillis).average().orElse(0.0D);
        double fps = buckets.stream().mapToDouble(CalibrationFrameBucket::averageFps).average().orElse(0.0D);
        double low = buckets.stream().mapToDouble(CalibrationFrameBucket::onePercentLowFps).average().orElse(0.0D);
        double p99 = buckets.stream().mapToDouble(CalibrationFrameBucket::p99FrameMillis).average().orElse(0.0D);
        // Population variance over bucket fps: buckets at 90 and 110 fps give mean 100, variance
        // 100, deviation 10 and a coefficient of 0.10.
        double variance = buckets.stream().mapToDouble(bucket -> {
            double delta = bucket.averageFps() - fps;
            return delta * delta;
        }).average().orElse(0.0D);
        return new CalibrationTrialMetrics(
                List.copyOf(buckets),
                frame,
                fps,
                low,
                p99,
                Math.sqrt(variance) / Math.max(0.001D, fps)
        );
    }

    private static CalibrationTrialMetrics empty() {
        // A coefficient of 1.0 marks an empty trial as noisy.
        return new CalibrationTrialMetrics(List.of(), 0.0D, 0.0D, 0.0D, 0.0D, 1.0D);
    }

    /**
     * Pools the buckets of all trials and recomputes from them, rather than averaging the
     * trial-level numbers.
     */
    public static CalibrationTrialMetrics merge(List<CalibrationTrialMetrics> trials) {
        List<CalibrationFrameBucket> buckets = new ArrayList<CalibrationFrameBucket>();
        if (trials != null) {
            trials.stream()
                    .filter(value -> value != null)
                    .forEach(value -> buckets.addAll(value.buckets));
        }
        return fromBuckets(buckets);
    }

    public boolean noisy() {
        // Noisy means fewer than five buckets, or bucket fps varying by more than 20% of the mean.
        return this.buckets.size() < 5 || this.coefficientOfVariation > 0.20D;
    }

    public double averageGainPercent(CalibrationTrialMetrics baseline) {
        // Example: 120 fps against a baseline of 100 gives 20.0.
        return percent(this.averageFps, baseline == null ? 0.0D : baseline.averageFps);
    }

    public double lowGainPercent(CalibrationTrialMetrics baseline) {
        return percent(this.onePercentLowFps, baseline == null ? 0.0D : baseline.onePercentLowFps);
    }

    public double p99DeltaPercent(CalibrationTrialMetrics baseline) {
        double baselineP99 = baseline == null ? 0.0D : baseline.p99FrameMillis;
        // Positive values mean slower worst-case frames: p99 moving from 20 ms to 25 ms gives
        // 25.0.
        return baselineP99 <= 0.0D ? 0.0D : ((this.p99FrameMillis - baselineP99) / baselineP99) * 100.0D;
    }

    private static double percent(double value, double baseline) {
        return baseline <= 0.0D ? 0.0D : ((value - baseline) / baseline) * 100.0D;
    }
}
