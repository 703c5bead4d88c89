/*
 * Smooths frame time with an exponential moving average. The first valid sample sets it directly,
 * and each later sample moves it by alpha times the difference. Non-finite and non-positive
 * samples are ignored. All reads return 0 until the first valid sample.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class FramePressureTracker {
    private static final double DEFAULT_ALPHA = 0.12D;

    private final double alpha;
    private boolean initialized;
    private double emaFrameMillis;

    public FramePressureTracker() {
        this(DEFAULT_ALPHA);
    }

    public FramePressureTracker(double alpha) {
        // Alpha 0 would never move the average, and alpha above 1 would overshoot each new sample.
        if (!Double.isFinite(alpha) || alpha <= 0.0D || alpha > 1.0D) {
            throw new IllegalArgumentException("alpha must be in (0, 1]");
        }
        this.alpha = alpha;
    }

    public void recordFrameMillis(double frameMillis) {
        if (!Double.isFinite(frameMillis) || frameMillis <= 0.0D) {
            return;
        }

        if (!initialized) {
            emaFrameMillis = frameMillis;
            initialized = true;
            return;
        }

        // With alpha 0.12, an average of 16 and a frame of 26, the new value is 16 + 0.12 × 10 =
        // 17.2.
        emaFrameMillis += alpha * (frameMillis - emaFrameMillis);
    }

    public void clampEmaFrameMillis(double maxFrameMillis) {
        if (!initialized || !Double.isFinite(maxFrameMillis) || maxFrameMillis <= 0.0D) {
            return;
        }

        // This only lowers the average: 40 with a cap of 33.3 becomes 33.3, while 20 stays 20.
        emaFrameMillis = Math.min(emaFrameMillis, maxFrameMillis);
    }

    public double emaFrameMillis() {
        return initialized ? emaFrameMillis : 0.0D;
    }

    public FrameStats stats() {
        double frameMillis = emaFrameMillis();
        // An average of 0 reports 0 FPS instead of dividing by zero; 20 ms gives 50 FPS.
        return FrameStats.of(frameMillis, frameMillis <= 0.0D ? 0.0D : 1000.0D / frameMillis);
    }
}
