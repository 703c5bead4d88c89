/*
 * Immutable snapshot of one window. Every change returns a new record, which the window manager
 * swaps into its list. A null id becomes empty without trimming, and size is raised to at least 80
 * by 60.
 */
package com.lornevex.gpushift.core;

public record GpuShiftWindowState(String id, int x, int y, int width, int height, boolean contentWindow, long focusOrder) {
	public GpuShiftWindowState {
		id = id == null ? "" : id;
		width = Math.max(80, width);
		height = Math.max(60, height);
	}

	public GpuShiftWindowState moveTo(int nextX, int nextY, int screenWidth, int screenHeight) {
		// Clamping uses the enforced size, so a window asked for with width 50 is clamped as if 80
		// wide.
		GpuShiftWindowPosition clamped = new GpuShiftWindowPosition(this.id, nextX, nextY).clamp(screenWidth, screenHeight, this.width, this.height);
		return new GpuShiftWindowState(this.id, clamped.x(), clamped.y(), this.width, this.height, this.contentWindow, this.focusOrder);
	}

	/**
	 * Copies every field and changes only focusOrder; position and size stay the same.
	 */
	public GpuShiftWindowState focused(long nextFocusOrder) {
		return new GpuShiftWindowState(this.id, this.x, this.y, this.width, this.height, this.contentWindow, nextFocusOrder);
	}

	public GpuShiftWindowPosition position() {
		return new GpuShiftWindowPosition(this.id, this.x, this.y);
	}
}
