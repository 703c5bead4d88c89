/*
 * Splits a stream of frame times into buckets of about one wall-clock second. Each closed bucket
 * is reduced to summary statistics, so only the open bucket keeps its raw samples. add extends or
 * rolls over the open bucket, finish closes it and returns the buckets, and reset starts over.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.util.ArrayList;
import java.util.List;

/** Groups live frames into approximate wall-clock buckets without keeping the complete sample set. */
public final class CalibrationBucketAccumulator {
    private static final long SECOND_NANOS = 1_000_000_000L;

    private final List<CalibrationFrameBucket> buckets = new ArrayList<>();
    private final List<Double> currentFrames = new ArrayList<>();
    private long bucketStartedNanos = Long.MIN_VALUE;

    /**
     * Non-finite and non-positive frame times are dropped before they can open a bucket. A bucket
     * closes on the first frame that arrives at least one second after the bucket's first frame,
     * and that frame opens the next bucket.
     */
    public void add(long nowNanos, double frameMillis) {
        if (!Double.isFinite(frameMillis) || frameMillis <= 0.0) return;
        if (bucketStartedNanos == Long.MIN_VALUE) {
            bucketStartedNanos = nowNanos;
        } else if (nowNanos - bucketStartedNanos >= SECOND_NANOS) {
            flushCurrent();
            bucketStartedNanos = nowNanos;
        }
        currentFrames.add(frameMillis);
    }

    public List<CalibrationFrameBucket> finish() {
        // Flushes the open bucket so a partial last second is still counted; a second call adds
        // nothing, because the open bucket is then empty.
        flushCurrent();
        return List.copyOf(buckets);
    }

    public void reset() {
        buckets.clear();
        currentFrames.clear();
        bucketStartedNanos = Long.MIN_VALUE;
    }

    private void flushCurrent() {
        if (!currentFrames.isEmpty()) {
            CalibrationFrameBucket bucket = CalibrationFrameBucket.fromFrames(currentFrames);
            if (bucket.frameCount() > 0) buckets.add(bucket);
        }
        currentFrames.clear();
    }
}
