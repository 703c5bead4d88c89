/*
 * Immutable top-left corner of a window. A null id becomes empty and other ids are trimmed; clamp
 * keeps the window fully on screen where it fits.
 */
package com.lornevex.gpushift.core;

public record GpuShiftWindowPosition(String id, int x, int y) {
	public GpuShiftWindowPosition {
		id = id == null ? "" : id.trim();
	}

	public GpuShiftWindowPosition clamp(int screenWidth, int screenHeight, int windowWidth, int windowHeight) {
		// Size is treated as at least 1 and the limit as at least 0, so a window wider than the
		// screen pins to 0. Example: screen 800, window 200 allows x from 0 to 600.
		int maxX = Math.max(0, screenWidth - Math.max(1, windowWidth));
		int maxY = Math.max(0, screenHeight - Math.max(1, windowHeight));
		return new GpuShiftWindowPosition(this.id, clamp(this.x, 0, maxX), clamp(this.y, 0, maxY));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
