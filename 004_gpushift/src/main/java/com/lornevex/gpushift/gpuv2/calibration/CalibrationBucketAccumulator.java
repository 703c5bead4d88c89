/*
 * Groups frame times into buckets that each cover about one second of wall-clock time, judged by
 * the caller's nanosecond timestamps. The caller feeds frames through add and then calls finish to
 * close the open bucket and get the list; reset starts a new run. Frames that are non-finite or
 * not positive are dropped and never start a window. A bucket is cut only when a new frame
 * arrives, so a long pause ends the open bucket at that frame and not at the one-second mark.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.util.ArrayList;
import java.util.List;

public final class CalibrationBucketAccumulator {
    private static final long SECOND_NANOS = 1_000_000_000L;

    private final List<CalibrationFrameBucket> buckets = new ArrayList<CalibrationFrameBucket>();
    private final List<Double> currentFrames = new ArrayList<Double>();
    /**
     * Long.MIN_VALUE means no window is open yet; the first kept frame sets it to its own
     * timestamp.
     */
    private long bucketStartedNanos = Long.MIN_VALUE;

    public void add(long nowNanos, double frameMillis) {
        if (!Double.isFinite(frameMillis) || frameMillis <= 0.0D) {
            return;
        }
        if (this.bucketStartedNanos == Long.MIN_VALUE) {
            this.bucketStartedNanos = nowNanos;
        } else if (nowNanos - this.bucketStartedNanos >= SECOND_NANOS) {
            this.flushCurrent();
            this.bucketStartedNanos = nowNanos;
        }
        this.currentFrames.add(frameMillis);
    }

    public List<CalibrationFrameBucket> finish() {
        // Flushing here does not clear the finished buckets, so calling finish twice without reset
        // returns the same buckets again, plus any frames added in between.
        this.flushCurrent();
        return List.copyOf(this.buckets);
    }

    public void reset() {
        this.buckets.clear();
        this.currentFrames.clear();
        this.bucketStartedNanos = Long.MIN_VALUE;
    }

    private void flushCurrent() {
        if (!this.currentFrames.isEmpty()) {
            CalibrationFrameBucket bucket = CalibrationFrameBucket.fromFrames(this.currentFrames);
            if (bucket.frameCount() > 0) {
                this.buckets.add(bucket);
            }
        }
        this.currentFrames.clear();
    }
}
