/*
 * Holds one paired loop's OFF and ON FPS, their percentage delta, and both 1% lows.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record BenchmarkLoopResult(
        int loop,
        boolean offFirst,
        double offAverageFps,
        double onAverageFps,
        double deltaPercent,
        double offOnePercentLowFps,
        double onOnePercentLowFps
) {
}
