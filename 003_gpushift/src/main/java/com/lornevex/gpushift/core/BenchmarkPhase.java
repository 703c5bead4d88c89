/*
 * Benchmark states, with warmup and capture for an off pass and an on pass. IDLE, DONE and
 * CANCELLED answer false to every predicate.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkPhase {
	IDLE,
	WARMUP_OFF,
	CAPTURE_OFF,
	WARMUP_ON,
	CAPTURE_ON,
	DONE,
	CANCELLED;

	public boolean capture() {
		return this == CAPTURE_OFF || this == CAPTURE_ON;
	}

	public boolean offPass() {
		return this == WARMUP_OFF || this == CAPTURE_OFF;
	}

	public boolean onPass() {
		return this == WARMUP_ON || this == CAPTURE_ON;
	}
}
