/*
 * Fixed timing bundles of warmup seconds, capture seconds and loop count, read by
 * BenchmarkOptions.fromPreset. Each value already lies inside that record's clamp ranges.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkPreset {
	QUICK(5, 30, 1),
	STANDARD(10, 60, 3),
	STRESS(15, 180, 3);

	private final int warmupSeconds;
	private final int durationSeconds;
	private final int loops;

	BenchmarkPreset(int warmupSeconds, int durationSeconds, int loops) {
		this.warmupSeconds = warmupSeconds;
		this.durationSeconds = durationSeconds;
		this.loops = loops;
	}

	public int warmupSeconds() {
		return warmupSeconds;
	}

	public int durationSeconds() {
		return durationSeconds;
	}

	public int loops() {
		return loops;
	}
}
