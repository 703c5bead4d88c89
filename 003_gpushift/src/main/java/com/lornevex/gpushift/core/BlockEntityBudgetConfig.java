/*
 * Distance budget settings for block entities and item frames. The compact constructor keeps the
 * distance between 32 and 256, so 300 becomes 256. defaults() turns all three flags on at distance
 * 96; startupSafe() keeps 96 but turns all three off.
 */
package com.lornevex.gpushift.core;

public record BlockEntityBudgetConfig(
	boolean blockEntityBudgetEnabled,
	int blockEntityBudgetDistance,
	boolean itemFrameBudgetEnabled,
	boolean blockEntityBudgetDebugOverlay
) {
	public static final int MIN_DISTANCE = 32;
	public static final int MAX_DISTANCE = 256;

	public BlockEntityBudgetConfig {
		blockEntityBudgetDistance = clamp(blockEntityBudgetDistance, MIN_DISTANCE, MAX_DISTANCE);
	}

	public static BlockEntityBudgetConfig defaults() {
		return new BlockEntityBudgetConfig(true, 96, true, true);
	}

	public static BlockEntityBudgetConfig startupSafe() {
		return new BlockEntityBudgetConfig(false, 96, false, false);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
