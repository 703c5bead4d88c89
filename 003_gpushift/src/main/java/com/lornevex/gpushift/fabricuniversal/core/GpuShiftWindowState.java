/*
 * Immutable window geometry: the compact constructor turns a null id into an empty string and
 * raises width and height to at least 80 by 60. Each change method returns a new state that keeps
 * the id, content flag and focus order unless that value is the one being changed. Moves and
 * resizes pass the target point through GpuShiftWindowPosition.clamp with the screen and window
 * size, so the stored x and y are whatever that clamp yields.
 */
package com.lornevex.gpushift.fabricuniversal.core;

/**
 * Placement, size and focus order of a GUI window.
 */
public record GpuShiftWindowState(
	String id,
	int x,
	int y,
	int width,
	int height,
	boolean contentWindow,
	long focusOrder
) {
	public GpuShiftWindowState {
		id = id == null ? "" : id;
		width = Math.max(80, width);
		height = Math.max(60, height);
	}

	public GpuShiftWindowState moveTo(int nextX, int nextY, int screenWidth, int screenHeight) {
		GpuShiftWindowPosition clamped = new GpuShiftWindowPosition(this.id, nextX, nextY)
			.clamp(screenWidth, screenHeight, this.width, this.height);
		return new GpuShiftWindowState(this.id, clamped.x(), clamped.y(), this.width, this.height, this.contentWindow, this.focusOrder);
	}

	public GpuShiftWindowState resizeTo(
		int nextX,
		int nextY,
		int nextWidth,
		int nextHeight,
		int minimumWidth,
		int minimumHeight,
		int screenWidth,
		int screenHeight
	) {
		// Screen sizes below 80 by 60 are raised so the bounds below never fall under the record's
		// own minimum. The requested minimum is capped at the screen size, so clamp's lower bound
		// never exceeds its upper bound. For example, minimumWidth 2000 on a 1280 screen becomes
		// 1280, and minimumWidth 50 becomes 80.
		int safeScreenWidth = Math.max(80, screenWidth);
		int safeScreenHeight = Math.max(60, screenHeight);
		int safeMinimumWidth = Math.min(Math.max(80, minimumWidth), safeScreenWidth);
		int safeMinimumHeight = Math.min(Math.max(60, minimumHeight), safeScreenHeight);
		int width = clamp(nextWidth, safeMinimumWidth, safeScreenWidth);
		int height = clamp(nextHeight, safeMinimumHeight, safeScreenHeight);
		GpuShiftWindowPosition clamped = new GpuShiftWindowPosition(this.id, nextX, nextY)
			.clamp(screenWidth, screenHeight, width, height);
		return new GpuShiftWindowState(this.id, clamped.x(), clamped.y(), width, height, this.contentWindow, this.focusOrder);
	}

	public GpuShiftWindowState focused(long nextFocusOrder) {
		return new GpuShiftWindowState(this.id, this.x, this.y, this.width, this.height, this.contentWindow, nextFocusOrder);
	}

	public GpuShiftWindowPosition position() {
		return new GpuShiftWindowPosition(this.id, this.x, this.y, this.width, this.height);
	}

	private static int clamp(int value, int minimum, int maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
