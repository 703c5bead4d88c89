/*
 * Holds the V2 beta settings, with nulls replaced by AUTO and SAFE and the two mob limits clamped
 * into fixed ranges, so every instance built through the constructor, defaults() included, is in
 * range.
 */
package com.lornevex.gpushift.fabricuniversal.core;

/** V2 beta settings, kept separate from ConfigSnapshot. */
public record GpuV2BetaConfig(
	GpuParticleBackendMode backend,
	boolean bottleneckDetectorEnabled,
	boolean gpuMobLayerEnabled,
	GpuMobMode gpuMobMode,
	int gpuMobStartDistance,
	int gpuMobMaxInstances,
	boolean gpuMobDebugOverlay
) {
	public static final int MIN_MOB_DISTANCE = 16;
	public static final int MAX_MOB_DISTANCE = 128;
	public static final int MIN_MOB_INSTANCES = 128;
	public static final int MAX_MOB_INSTANCES = 8192;

	public GpuV2BetaConfig {
		backend = backend == null ? GpuParticleBackendMode.AUTO : backend;
		gpuMobMode = gpuMobMode == null ? GpuMobMode.SAFE : gpuMobMode;
		// A start distance of 8 becomes 16 and one of 500 becomes 128; an instance cap of 10000
		// becomes 8192.
		gpuMobStartDistance = clamp(gpuMobStartDistance, MIN_MOB_DISTANCE, MAX_MOB_DISTANCE);
		gpuMobMaxInstances = clamp(gpuMobMaxInstances, MIN_MOB_INSTANCES, MAX_MOB_INSTANCES);
	}

	public static GpuV2BetaConfig defaults() {
		return new GpuV2BetaConfig(
			GpuParticleBackendMode.AUTO,
			true,
			true,
			GpuMobMode.SAFE,
			32,
			2048,
			true
		);
	}

	private static int clamp(int value, int minimum, int maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
