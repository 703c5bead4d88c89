package com.lornevex.gpushift.fabricuniversal.core;

import java.util.ArrayDeque;

/**
 * Classifies recent frames as CPU- or GPU-bound from the frame time and the GPU time of the same frames.
 */
public final class BottleneckDetector {
    // One frame in four is timed and its frame time is already a 120-frame mean, so a short window follows the load;
    // smart calibration's preflight waits for 20 valid samples.
    private static final int WINDOW = 20;
    private static final int MIN_SAMPLES = 8;
    // GPU time within this share of the frame time means the GPU is the limit.
    private static final double GPU_BOUND_RATIO = 0.85D;
    // GPU time under this share of an over-budget frame means the CPU is the limit.
    private static final double CPU_BOUND_RATIO = 0.50D;

    private final ArrayDeque<double[]> samples = new ArrayDeque<>();
    private boolean unavailable;

    public void markUnavailable() {
        this.unavailable = true;
        this.samples.clear();
    }

    public void record(double cpuFrameMillis, double gpuFrameMillis, double targetFrameMillis) {
        if (this.unavailable || !(cpuFrameMillis > 0.0D) || !(gpuFrameMillis >= 0.0D)) {
            return;
        }
        this.samples.addLast(new double[]{cpuFrameMillis, gpuFrameMillis, targetFrameMillis});
        while (this.samples.size() > WINDOW) {
            this.samples.removeFirst();
        }
    }

    public BottleneckSnapshot snapshot() {
        if (this.unavailable) {
            return BottleneckSnapshot.unavailable();
        }
        int count = this.samples.size();
        double frame = 0.0D;
        double gpu = 0.0D;
        double target = 0.0D;
        for (double[] sample : this.samples) {
            frame += sample[0];
            gpu += sample[1];
            target += sample[2];
        }
        if (count < MIN_SAMPLES) {
            return new BottleneckSnapshot(true, BottleneckState.UNKNOWN,
                    count == 0 ? 0.0D : frame / count, count == 0 ? 0.0D : gpu / count, count);
        }
        frame /= count;
        gpu /= count;
        target /= count;
        return new BottleneckSnapshot(true, classify(frame, gpu, target), frame, gpu, count);
    }

    public void reset() {
        this.samples.clear();
    }

    private static BottleneckState classify(double frameMillis, double gpuMillis, double targetFrameMillis) {
        if (frameMillis <= targetFrameMillis) {
            return BottleneckState.HEADROOM;
        }
        double gpuShare = gpuMillis / frameMillis;
        if (gpuShare >= GPU_BOUND_RATIO) {
            return BottleneckState.GPU_BOUND;
        }
        if (gpuShare <= CPU_BOUND_RATIO) {
            return BottleneckState.CPU_BOUND;
        }
        return BottleneckState.MIXED;
    }
}
