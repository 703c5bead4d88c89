/*
 * Keeps the most recent sampleWindow frame times in a ring buffer, fed either from timestamps or
 * directly in milliseconds. The average and FPS are computed over the filled slots only.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.Arrays;

public final class FrameSampler {
    private final double[] samples;
    private int nextIndex;
    private int sampleCount;
    /**
     * A value of -1 means there is no previous timestamp; because the check is > 0, a stored 0
     * also counts as none.
     */
    private long lastFrameNanos = -1L;

    public FrameSampler(int sampleWindow) {
        if (sampleWindow < 1) {
            throw new IllegalArgumentException("sampleWindow must be positive");
        }
        this.samples = new double[sampleWindow];
    }

    public double recordFrameNanos(long nowNanos) {
        double frameMillis = 0.0D;
        // The first call only stores the timestamp and returns 0, and a timestamp that is not
        // later also records nothing. For example, 10,000,000 ns then 26,666,666 ns gives about
        // 16.67 ms.
        if (lastFrameNanos > 0L && nowNanos > lastFrameNanos) {
            frameMillis = (nowNanos - lastFrameNanos) / 1_000_000.0D;
            recordFrameMillis(frameMillis);
        }

        // The timestamp is updated even when no sample was recorded, so the next interval is
        // measured from this call.
        lastFrameNanos = nowNanos;
        return frameMillis;
    }

    public void recordFrameMillis(double frameMillis) {
        if (!Double.isFinite(frameMillis) || frameMillis <= 0.0D) {
            return;
        }

        samples[nextIndex] = frameMillis;
        // With a window of 3, the fourth sample overwrites slot 0, the oldest one.
        nextIndex = (nextIndex + 1) % samples.length;
        sampleCount = Math.min(sampleCount + 1, samples.length);
    }

    public double averageFrameMillis() {
        if (sampleCount == 0) {
            return 0.0D;
        }

        // Writes start at slot 0, so until the buffer is full the first sampleCount slots are
        // exactly the written ones.
        return Arrays.stream(samples, 0, sampleCount)
            .average()
            .orElse(0.0D);
    }

    public double framesPerSecond() {
        double averageFrame = averageFrameMillis();
        return averageFrame <= 0.0D ? 0.0D : 1000.0D / averageFrame;
    }

    public FrameStats stats() {
        return FrameStats.of(averageFrameMillis(), framesPerSecond());
    }
}
