/*
 * Holds a snapshot of mob layer counters together with the most recent capture decision and a
 * status text.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record GpuMobLayerStats(boolean active, int activeInstances, long capturedTotal,
        long fallbackTotal, int batches, int drawCalls,
        GpuMobCaptureDecision lastDecision, String status) {
    /**
     * Gives the zeroed, inactive snapshot: decision DISABLED, status "Unavailable".
     */
    public static GpuMobLayerStats inactive() {
        return new GpuMobLayerStats(false, 0, 0L, 0L, 0, 0,
                GpuMobCaptureDecision.DISABLED, "Unavailable");
    }
}
