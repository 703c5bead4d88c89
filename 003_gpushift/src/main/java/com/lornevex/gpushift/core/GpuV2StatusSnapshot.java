/*
 * Immutable status record for the V2 backend. Its compact constructor replaces null backend names,
 * a null capability text and a null bottleneck with fixed defaults, so none of those four fields
 * is ever null.
 */
package com.lornevex.gpushift.core;

public record GpuV2StatusSnapshot(
        boolean available,
        String requestedBackend,
        String activeBackend,
        String capabilityStatus,
        int activeInstances,
        int uploadedInstances,
        long fallbackInstances,
        int drawCalls,
        BottleneckSnapshot bottleneck
) {
    /**
     * Null backend names become "VANILLA" and a null capability becomes "Unavailable", while zero
     * or negative counts are kept as given.
     */
    public GpuV2StatusSnapshot {
        requestedBackend = requestedBackend == null ? "VANILLA" : requestedBackend;
        activeBackend = activeBackend == null ? "VANILLA" : activeBackend;
        capabilityStatus = capabilityStatus == null ? "Unavailable" : capabilityStatus;
        bottleneck = bottleneck == null ? BottleneckSnapshot.unavailable() : bottleneck;
    }

    /**
     * The inactive snapshot reports "LEGACY" for both backends, not the "VANILLA" default used for
     * nulls.
     */
    public static GpuV2StatusSnapshot inactive() {
        return new GpuV2StatusSnapshot(
                false,
                "LEGACY",
                "LEGACY",
                "Stable backend",
                0,
                0,
                0L,
                0,
                BottleneckSnapshot.unavailable()
        );
    }
}
