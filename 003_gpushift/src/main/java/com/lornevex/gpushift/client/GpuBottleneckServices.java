/*
 * Keeps one replaceable GpuBottleneckProvider that snapshot() delegates to.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.core.BottleneckSnapshot;

import java.util.Objects;

public final class GpuBottleneckServices {
    /**
     * Starts as BottleneckSnapshot::unavailable, so snapshot() works before install runs.
     */
    private static GpuBottleneckProvider provider = BottleneckSnapshot::unavailable;

    private GpuBottleneckServices() {
    }

    public static void install(GpuBottleneckProvider replacement) {
        // Null is rejected, so the provider field never becomes null.
        provider = Objects.requireNonNull(replacement, "replacement");
    }

    public static BottleneckSnapshot snapshot() {
        return provider.snapshot();
    }
}
