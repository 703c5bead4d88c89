/*
 * A frame time and FPS pair; of() raises negative inputs to zero, so -3 becomes 0.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record FrameStats(double averageFrameMillis, double framesPerSecond) {
    public static FrameStats of(double averageFrameMillis, double framesPerSecond) {
        return new FrameStats(Math.max(0.0D, averageFrameMillis), Math.max(0.0D, framesPerSecond));
    }
}
