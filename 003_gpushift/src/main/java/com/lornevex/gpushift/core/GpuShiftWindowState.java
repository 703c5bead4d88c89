/*
 * Immutable window state with a minimum size of 80x60. Moving, resizing and focusing each return a
 * new copy, and the position is clamped to the screen through GpuShiftWindowPosition. The focus
 * order is copied unchanged except by focused().
 */
package com.lornevex.gpushift.core;

public record GpuShiftWindowState(String id, int x, int y, int width, int height, boolean contentWindow, long focusOrder)
{
    public GpuShiftWindowState
    {
        // Unlike GpuShiftWindowPosition, the id is not trimmed. Every instance is at least 80 wide
        // and 60 high.
        id = id == null ? "" : id;
        width = Math.max(80, width);
        height = Math.max(60, height);
    }

    public GpuShiftWindowState moveTo(int nextX, int nextY, int screenWidth, int screenHeight)
    {
        // The position is clamped using the current size, which is left unchanged.
        GpuShiftWindowPosition clamped = new GpuShiftWindowPosition(id, nextX, nextY).clamp(screenWidth, screenHeight, width, height);
        return new GpuShiftWindowState(id, clamped.x(), clamped.y(), width, height, contentWindow, focusOrder);
    }

    public GpuShiftWindowState resizeTo(
            int nextX,
            int nextY,
            int nextWidth,
            int nextHeight,
            int minWidth,
            int minHeight,
            int screenWidth,
            int screenHeight
    )
    {
        // Largest size is the screen size, but never below 80x60. The smallest size is the
        // requested minimum raised to 80x60, then capped at that largest size. On a 1000x500
        // screen, a width of 1200 becomes 1000, and a minHeight of 600 becomes 500.
        int maxWidth = Math.max(80, screenWidth);
        int maxHeight = Math.max(60, screenHeight);
        int effectiveMinWidth = Math.min(Math.max(80, minWidth), maxWidth);
        int effectiveMinHeight = Math.min(Math.max(60, minHeight), maxHeight);
        int clampedWidth = clamp(nextWidth, effectiveMinWidth, maxWidth);
        int clampedHeight = clamp(nextHeight, effectiveMinHeight, maxHeight);
        // The position is clamped with the new size, so a grown window is pulled back inside the
        // screen.
        GpuShiftWindowPosition clamped = new GpuShiftWindowPosition(id, nextX, nextY)
                .clamp(screenWidth, screenHeight, clampedWidth, clampedHeight);
        return new GpuShiftWindowState(id, clamped.x(), clamped.y(), clampedWidth, clampedHeight, contentWindow, focusOrder);
    }

    public GpuShiftWindowState focused(long nextFocusOrder)
    {
        return new GpuShiftWindowState(id, x, y, width, height, contentWindow, nextFocusOrder);
    }

    public GpuShiftWindowPosition position()
    {
        return new GpuShiftWindowPosition(id, x, y, width, height);
    }

    private static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }
}
