/*
 * Collects frame times in milliseconds and computes FPS and frame-time statistics from them on
 * demand. Each call re-sorts the stored samples. Non-finite and non-positive inputs are dropped,
 * so every stored value converts to a finite FPS. Every statistic returns 0.0 when there are no
 * samples.
 */
package com.lornevex.gpushift.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class BenchmarkStats {
	private final List<Double> frameMillis = new ArrayList<>();

	public void addFrameMillis(double value) {
		if (Double.isFinite(value) && value > 0.0) {
			frameMillis.add(value);
		}
	}

	public int sampleCount() {
		return frameMillis.size();
	}

	public double averageFrameMillis() {
		return frameMillis.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
	}

	public double averageFps() {
		double averageFrameMillis = averageFrameMillis();
		// This is 1000 divided by the mean frame time, not the mean of per-frame FPS: frames of 10
		// ms and 30 ms give 50 FPS, not 66.7.
		return averageFrameMillis <= 0.0 ? 0.0 : 1000.0 / averageFrameMillis;
	}

	public double onePercentLowFps() {
		return lowFps(0.01);
	}

	public double pointOnePercentLowFps() {
		return lowFps(0.001);
	}

	public double maxFps() {
		return frameMillis.stream().mapToDouble(value -> 1000.0 / value).max().orElse(0.0);
	}

	public double p95FrameMillis() {
		return percentileFrameMillis(0.95);
	}

	public double p99FrameMillis() {
		return percentileFrameMillis(0.99);
	}

	public double worstFrameMillis() {
		return frameMillis.stream().mapToDouble(Double::doubleValue).max().orElse(0.0);
	}

	public List<Double> samples() {
		return List.copyOf(frameMillis);
	}

	// Average of the slowest fraction of frames, expressed as FPS.
	private double lowFps(double fraction) {
		if (frameMillis.isEmpty()) {
			return 0.0;
		}
		List<Double> fps = frameMillis.stream()
			.map(value -> 1000.0 / value)
			.sorted()
			.toList();
		// FPS values are sorted ascending, so the slowest frames come first. For 250 samples at
		// 1%, ceil(2.5) gives 3 frames; for 50 samples, ceil(0.5) gives 1. The floor of 1 means at
		// least one frame is always averaged.
		int count = Math.max(1, (int) Math.ceil(fps.size() * fraction));
		return fps.stream()
			.limit(count)
			.mapToDouble(Double::doubleValue)
			.average()
			.orElse(0.0);
	}

	private double percentileFrameMillis(double percentile) {
		if (frameMillis.isEmpty()) {
			return 0.0;
		}
		List<Double> sorted = frameMillis.stream().sorted(Comparator.naturalOrder()).toList();
		// Nearest-rank index. With 10 samples, 0.95 gives ceil(9.5)-1 = 9, the slowest frame. The
		// clamp keeps the index inside the list.
		int index = (int) Math.ceil(percentile * sorted.size()) - 1;
		return sorted.get(Math.max(0, Math.min(sorted.size() - 1, index)));
	}
}
