/*
 * Feeds BottleneckDetector frame and GPU times against a 16.7 ms target and reads the state from
 * its snapshot. The tests cover the minimum number of valid samples, classification by GPU share
 * of the frame, following a change of load and what reset does before and after markUnavailable.
 * Each test uses its own detector, because record keeps adding to the shared field.
 */
package com.lornevex.gpushift.core;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BottleneckDetectorTest {
    private final BottleneckDetector detector = new BottleneckDetector();

    // Frames against a 16.7 ms target.
    private BottleneckState record(int frames, double frameMillis, double gpuMillis) {
        for (int i = 0; i < frames; i++) {
            detector.record(frameMillis, gpuMillis, 16.7D);
        }
        return detector.snapshot().state();
    }

    private static BottleneckState classify(double frameMillis, double gpuMillis) {
        return new BottleneckDetectorTest().record(10, frameMillis, gpuMillis);
    }

    @Test
    void unknownUntilEnoughValidSamples() {
        // Seven valid frames over the target are not enough for a state.
        assertEquals(BottleneckState.UNKNOWN, record(7, 30.0D, 29.0D));
        // A zero frame time, a NaN GPU time and a negative GPU time are each dropped.
        detector.record(0.0D, 5.0D, 16.7D);
        detector.record(30.0D, Double.NaN, 16.7D);
        detector.record(30.0D, -1.0D, 16.7D);
        assertEquals(BottleneckState.UNKNOWN, detector.snapshot().state(), "invalid frames are not counted");
        // The eighth valid frame produces a state, so the three dropped frames above did not
        // count.
        assertEquals(BottleneckState.GPU_BOUND, record(1, 30.0D, 29.0D));
    }

    @Test
    void overBudgetFramesAreClassifiedByGpuShare() {
        // A 15 ms frame is under the 16.7 ms target and gives HEADROOM, even though the GPU takes
        // about 99% of it.
        assertEquals(BottleneckState.HEADROOM, classify(15.0D, 14.9D), "under target");
        // The GPU shares are 27/30 = 90% for GPU_BOUND, 12/30 = 40% for CPU_BOUND and 21/30 = 70%
        // for MIXED.
        assertEquals(BottleneckState.GPU_BOUND, classify(30.0D, 27.0D), "90% GPU");
        assertEquals(BottleneckState.CPU_BOUND, classify(30.0D, 12.0D), "40% GPU");
        assertEquals(BottleneckState.MIXED, classify(30.0D, 21.0D), "70% GPU");
    }

    @Test
    void classificationFollowsTheLoadWithinTwentySamples() {
        // A sample comes every fourth frame: after a long calm, 20 samples (80 frames) of load are enough.
        record(600, 8.0D, 4.0D);
        assertEquals(BottleneckState.CPU_BOUND, record(20, 30.0D, 12.0D));
        // The averages equal the new load exactly and the sample count is 20, so no calm sample
        // remains in the window.
        assertEquals(new BottleneckSnapshot(true, BottleneckState.CPU_BOUND, 30.0D, 12.0D, 20), detector.snapshot());
        assertEquals(BottleneckState.GPU_BOUND, record(20, 30.0D, 28.0D));
    }

    @Test
    void resetClearsSamplesAndUnavailableStaysUnavailable() {
        record(20, 30.0D, 28.0D);
        detector.reset();
        // Reset clears the averages and the count but keeps the detector available.
        assertEquals(new BottleneckSnapshot(true, BottleneckState.UNKNOWN, 0.0D, 0.0D, 0), detector.snapshot());
        record(20, 30.0D, 28.0D);
        detector.markUnavailable();
        // After markUnavailable, new frames leave the state UNAVAILABLE.
        assertEquals(BottleneckState.UNAVAILABLE, record(20, 30.0D, 28.0D));
        detector.reset();
        assertEquals(BottleneckSnapshot.unavailable(), detector.snapshot(), "no GPU timer: reset does not bring timing back");
    }
}
