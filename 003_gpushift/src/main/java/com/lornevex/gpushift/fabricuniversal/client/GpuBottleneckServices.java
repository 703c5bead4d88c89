package com.lornevex.gpushift.fabricuniversal.client;

import com.lornevex.gpushift.fabricuniversal.core.BottleneckSnapshot;

import java.util.Objects;

/**
 * Holds the active bottleneck provider. Until a provider is installed, snapshots
 * come from {@link BottleneckSnapshot#unavailable()}.
 */
public final class GpuBottleneckServices {
    /**
     * Fallback until install runs, so snapshot() works before any provider exists.
     */
    private static GpuBottleneckProvider provider = BottleneckSnapshot::unavailable;

    private GpuBottleneckServices() {
    }

    /**
     * Null is rejected, so snapshot() never dereferences a null provider.
     */
    public static void install(GpuBottleneckProvider replacement) {
        provider = Objects.requireNonNull(replacement, "replacement");
    }

    public static BottleneckSnapshot snapshot() {
        return provider.snapshot();
    }
}
