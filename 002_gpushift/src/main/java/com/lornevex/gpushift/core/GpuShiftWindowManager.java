/*
 * Keeps a list of floating windows keyed by id, with a counter stamping each open or focus so a
 * higher focusOrder means more recently focused. Opening a window first drops any window with the
 * same id, then evicts the least recently focused content windows above the cap. renderOrder sorts
 * ascending, so the most recently focused window is drawn last, on top. Neither the list nor the
 * counter is synchronized.
 */
package com.lornevex.gpushift.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public final class GpuShiftWindowManager {
	private final List<GpuShiftWindowState> windows = new ArrayList<>();
	/**
	 * Starts at 1 and only grows; each open or focus uses up one value, so focus orders are unique
	 * within one manager.
	 */
	private long nextFocusOrder = 1L;

	public List<GpuShiftWindowState> windows() {
		return List.copyOf(this.windows);
	}

	public Optional<GpuShiftWindowState> find(String id) {
		return this.windows.stream().filter(window -> window.id().equals(id)).findFirst();
	}

	/**
	 * Closing first keeps ids unique in the list. The new window gets the highest focusOrder, so
	 * the cap evicts older content windows before it; the lookup returns the stored instance and
	 * falls back to the focused copy.
	 */
	public GpuShiftWindowState open(GpuShiftWindowState state, int maxContentWindows) {
		this.close(state.id());
		GpuShiftWindowState focused = state.focused(this.nextFocusOrder++);
		this.windows.add(focused);
		this.enforceLimit(maxContentWindows);
		return this.find(state.id()).orElse(focused);
	}

	public void close(String id) {
		this.windows.removeIf(window -> window.id().equals(id));
	}

	public void focus(String id) {
		for (int i = 0; i < this.windows.size(); i++) {
			GpuShiftWindowState window = this.windows.get(i);
			if (window.id().equals(id)) {
				this.windows.set(i, window.focused(this.nextFocusOrder++));
				return;
			}
		}
	}

	/**
	 * Unknown ids are ignored; the new position is clamped to the screen using the window's stored
	 * size.
	 */
	public void move(String id, int x, int y, int screenWidth, int screenHeight) {
		for (int i = 0; i < this.windows.size(); i++) {
			GpuShiftWindowState window = this.windows.get(i);
			if (window.id().equals(id)) {
				this.windows.set(i, window.moveTo(x, y, screenWidth, screenHeight));
				return;
			}
		}
	}

	/**
	 * The cap is forced into 1..6, so 0 becomes 1 and 10 becomes 6. Each pass closes the content
	 * window with the smallest focusOrder, and the loop ends because every pass removes one.
	 * Windows that are not content windows are never counted or evicted.
	 */
	public void enforceLimit(int maxContentWindows) {
		int max = Math.max(1, Math.min(6, maxContentWindows));
		while (this.contentWindowCount() > max) {
			this.windows.stream()
				.filter(GpuShiftWindowState::contentWindow)
				.min(Comparator.comparingLong(GpuShiftWindowState::focusOrder))
				.map(GpuShiftWindowState::id)
				.ifPresent(this::close);
		}
	}

	public List<GpuShiftWindowState> renderOrder() {
		return this.windows.stream().sorted(Comparator.comparingLong(GpuShiftWindowState::focusOrder)).toList();
	}

	private long contentWindowCount() {
		return this.windows.stream().filter(GpuShiftWindowState::contentWindow).count();
	}
}
