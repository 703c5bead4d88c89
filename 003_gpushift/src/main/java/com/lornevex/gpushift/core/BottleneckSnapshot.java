/*
 * Result of bottleneck classification with averaged CPU and GPU frame times. A null state becomes
 * UNKNOWN; unavailable() sets available to false and zeroes every number.
 */
package com.lornevex.gpushift.core;

public record BottleneckSnapshot(
        boolean available,
        BottleneckState state,
        double cpuFrameMillis,
        double gpuFrameMillis,
        int validSamples
) {
    public BottleneckSnapshot {
        state = state == null ? BottleneckState.UNKNOWN : state;
    }

    public static BottleneckSnapshot unavailable() {
        return new BottleneckSnapshot(false, BottleneckState.UNAVAILABLE, 0.0D, 0.0D, 0);
    }
}
