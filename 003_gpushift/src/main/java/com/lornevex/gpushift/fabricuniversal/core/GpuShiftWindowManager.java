/*
 * Keeps the open UI windows and their stacking order. Every open or focus stamps the window with
 * the next value of an increasing counter. renderOrder sorts by that stamp, so the most recently
 * focused window comes last. enforceLimit closes the least recently focused content windows while
 * more than the clamped cap are open. Each change replaces the list entry with the state returned
 * by focused, moveTo or resizeTo.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public final class GpuShiftWindowManager {
    /**
     * Ids are unique, because open first closes any window with the same id.
     */
    private final List<GpuShiftWindowState> windows = new ArrayList<>();
    /**
     * Starts at 1 and only grows, so a larger focusOrder always means a more recent focus.
     */
    private long nextFocusOrder = 1L;

    public List<GpuShiftWindowState> windows() {
        return List.copyOf(windows);
    }

    public Optional<GpuShiftWindowState> find(String id) {
        return windows.stream().filter(window -> window.id().equals(id)).findFirst();
    }

    /**
     * Reopening an existing id drops the old entry and adds the new one with a fresh stamp.
     * Returns the stored entry, or the focused state if it is no longer in the list.
     */
    public GpuShiftWindowState open(GpuShiftWindowState state, int maxContentWindows) {
        close(state.id());
        GpuShiftWindowState focused = state.focused(nextFocusOrder++);
        windows.add(focused);
        enforceLimit(maxContentWindows);
        return find(state.id()).orElse(focused);
    }

    public void close(String id) {
        windows.removeIf(window -> window.id().equals(id));
    }

    /**
     * Only the first window with a matching id is restamped, and an unknown id is ignored. move
     * and resize follow the same pattern.
     */
    public void focus(String id) {
        for (int i = 0; i < windows.size(); i++) {
            GpuShiftWindowState window = windows.get(i);
            if (window.id().equals(id)) {
                windows.set(i, window.focused(nextFocusOrder++));
                return;
            }
        }
    }

    /**
     * Bounds are left to moveTo, which receives the screen size.
     */
    public void move(String id, int x, int y, int screenWidth, int screenHeight) {
        for (int i = 0; i < windows.size(); i++) {
            GpuShiftWindowState window = windows.get(i);
            if (window.id().equals(id)) {
                windows.set(i, window.moveTo(x, y, screenWidth, screenHeight));
                return;
            }
        }
    }

    public void resize(String id, int x, int y, int width, int height,
            int minWidth, int minHeight, int screenWidth, int screenHeight) {
        for (int i = 0; i < windows.size(); i++) {
            GpuShiftWindowState window = windows.get(i);
            if (window.id().equals(id)) {
                windows.set(i, window.resizeTo(x, y, width, height,
                        minWidth, minHeight, screenWidth, screenHeight));
                return;
            }
        }
    }

    public void enforceLimit(int maxContentWindows) {
        // A cap of 0 becomes 1 and 10 becomes 6. With cap 2 and content windows stamped 3, 5 and
        // 8, the one stamped 3 is closed. Windows that are not content windows are neither counted
        // nor closed.
        int max = Math.max(1, Math.min(6, maxContentWindows));
        // Close the least recently focused content windows until the limit holds.
        while (contentWindowCount() > max) {
            // The loop runs only while at least one content window exists, so the minimum is
            // always present and each pass closes one window.
            windows.stream()
                    .filter(GpuShiftWindowState::contentWindow)
                    .min(Comparator.comparingLong(GpuShiftWindowState::focusOrder))
                    .map(GpuShiftWindowState::id)
                    .ifPresent(this::close);
        }
    }

    /**
     * Sorted in ascending stamp order, so the last element is the most recently focused window.
     */
    public List<GpuShiftWindowState> renderOrder() {
        return windows.stream()
                .sorted(Comparator.comparingLong(GpuShiftWindowState::focusOrder))
                .toList();
    }

    private long contentWindowCount() {
        return windows.stream().filter(GpuShiftWindowState::contentWindow).count();
    }
}
