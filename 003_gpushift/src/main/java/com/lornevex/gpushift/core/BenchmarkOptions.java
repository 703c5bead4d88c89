/*
 * Immutable benchmark settings: preset, warmup and capture timing, loop count, which metrics to
 * record, CSV export, and the scene. The compact constructor normalises every instance, including
 * each copy made by a with* method. fromPreset builds a full set with every recording flag and CSV
 * on, scale 100, vsync off and the flythrough scene. withPreset chains fromPreset, withRecording
 * and withScene.
 */
package com.lornevex.gpushift.core;

public record BenchmarkOptions(
	BenchmarkPreset preset,
	int warmupSeconds,
	int durationSeconds,
	int loops,
	boolean recordFps,
	boolean recordFrameTime,
	boolean recordGpuLoad,
	boolean recordCpuLoad,
	boolean recordMemory,
	boolean exportCsv,
	BenchmarkScenario scenario,
	int resolutionScale,
	boolean vsyncEnabled
) {
	/**
	 * Examples: warmup 45 becomes 30, duration 10 becomes 15, loops 0 becomes 1, scale 120 becomes
	 * 100. The boolean flags pass through unchanged.
	 */
	public BenchmarkOptions {
		preset = preset == null ? BenchmarkPreset.STANDARD : preset;
		warmupSeconds = clamp(warmupSeconds, 0, 30);
		durationSeconds = clamp(durationSeconds, 15, 300);
		loops = clamp(loops, 1, 10);
		scenario = scenario == null ? BenchmarkScenario.WORLD_FLYTHROUGH : scenario;
		resolutionScale = clamp(resolutionScale, 50, 100);
	}

	public static BenchmarkOptions defaults() {
		return fromPreset(BenchmarkPreset.STANDARD);
	}

	public static BenchmarkOptions fromPreset(BenchmarkPreset preset) {
		// A null preset resolves to STANDARD, which gives 10 s warmup, 60 s capture and 3 loops.
		BenchmarkPreset safePreset = preset == null ? BenchmarkPreset.STANDARD : preset;
		return new BenchmarkOptions(
			safePreset,
			safePreset.warmupSeconds(),
			safePreset.durationSeconds(),
			safePreset.loops(),
			true,
			true,
			true,
			true,
			true,
			true,
			BenchmarkScenario.WORLD_FLYTHROUGH,
			100,
			false
		);
	}

	// Takes timings from the preset but keeps the current recording and scene settings.
	public BenchmarkOptions withPreset(BenchmarkPreset preset) {
		// Any custom warmup, duration or loops set earlier is replaced by the preset's values.
		return fromPreset(preset)
			.withRecording(recordFps, recordFrameTime, recordGpuLoad, recordCpuLoad, recordMemory, exportCsv)
			.withScene(scenario, resolutionScale, vsyncEnabled);
	}

	/**
	 * The seconds value is clamped again by the compact constructor, so 40 gives 30. The preset
	 * field is carried over unchanged.
	 */
	public BenchmarkOptions withWarmupSeconds(int seconds) {
		return new BenchmarkOptions(
			preset,
			seconds,
			durationSeconds,
			loops,
			recordFps,
			recordFrameTime,
			recordGpuLoad,
			recordCpuLoad,
			recordMemory,
			exportCsv,
			scenario,
			resolutionScale,
			vsyncEnabled
		);
	}

	public BenchmarkOptions withDurationSeconds(int seconds) {
		return new BenchmarkOptions(
			preset,
			warmupSeconds,
			seconds,
			loops,
			recordFps,
			recordFrameTime,
			recordGpuLoad,
			recordCpuLoad,
			recordMemory,
			exportCsv,
			scenario,
			resolutionScale,
			vsyncEnabled
		);
	}

	public BenchmarkOptions withLoops(int loops) {
		return new BenchmarkOptions(
			preset,
			warmupSeconds,
			durationSeconds,
			loops,
			recordFps,
			recordFrameTime,
			recordGpuLoad,
			recordCpuLoad,
			recordMemory,
			exportCsv,
			scenario,
			resolutionScale,
			vsyncEnabled
		);
	}

	public BenchmarkOptions withRecording(
		boolean recordFps,
		boolean recordFrameTime,
		boolean recordGpuLoad,
		boolean recordCpuLoad,
		boolean recordMemory,
		boolean exportCsv
	) {
		return new BenchmarkOptions(
			preset,
			warmupSeconds,
			durationSeconds,
			loops,
			recordFps,
			recordFrameTime,
			recordGpuLoad,
			recordCpuLoad,
			recordMemory,
			exportCsv,
			scenario,
			resolutionScale,
			vsyncEnabled
		);
	}

	public BenchmarkOptions withScene(BenchmarkScenario scenario, int resolutionScale, boolean vsyncEnabled) {
		return new BenchmarkOptions(
			preset,
			warmupSeconds,
			durationSeconds,
			loops,
			recordFps,
			recordFrameTime,
			recordGpuLoad,
			recordCpuLoad,
			recordMemory,
			exportCsv,
			scenario,
			resolutionScale,
			vsyncEnabled
		);
	}

	/**
	 * Applies the upper bound first, then the lower one: 7 with bounds 15 and 300 gives 15.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
