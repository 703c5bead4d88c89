/*
 * Window id, position and optional size, with a clamp that keeps a window of a given size inside
 * the screen.
 */
package com.lornevex.gpushift.core;

public record GpuShiftWindowPosition(String id, int x, int y, int width, int height)
{
    public GpuShiftWindowPosition(String id, int x, int y)
    {
        this(id, x, y, 0, 0);
    }

    public GpuShiftWindowPosition
    {
        // A null id becomes empty and others are trimmed; negative sizes become 0, which hasSize
        // treats as unsized.
        id = id == null ? "" : id.trim();
        width = Math.max(0, width);
        height = Math.max(0, height);
    }

    public boolean hasSize()
    {
        return width > 0 && height > 0;
    }

    public GpuShiftWindowPosition withSize(int nextWidth, int nextHeight)
    {
        return new GpuShiftWindowPosition(id, x, y, nextWidth, nextHeight);
    }

    /**
     * Uses the given window size, not this record's size, with a minimum of 1. On an 800-wide
     * screen a 200-wide window at x 700 moves to 600. A window wider than the screen goes to x 0.
     */
    public GpuShiftWindowPosition clamp(int screenWidth, int screenHeight, int windowWidth, int windowHeight)
    {
        int maxX = Math.max(0, screenWidth - Math.max(1, windowWidth));
        int maxY = Math.max(0, screenHeight - Math.max(1, windowHeight));
        return new GpuShiftWindowPosition(id, clamp(x, 0, maxX), clamp(y, 0, maxY), width, height);
    }

    private static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }
}
