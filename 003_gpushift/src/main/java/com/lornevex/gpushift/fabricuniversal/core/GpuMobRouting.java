/*
 * Culling overrides eligibility and gives CULLED. Otherwise a null eligibility becomes DISABLED
 * and any other decision passes through unchanged.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class GpuMobRouting {
    private GpuMobRouting() {
    }

    public static GpuMobCaptureDecision route(boolean culled, GpuMobCaptureDecision eligibility) {
        if (culled) {
            return GpuMobCaptureDecision.CULLED;
        }
        return eligibility == null ? GpuMobCaptureDecision.DISABLED : eligibility;
    }
}
