/*
 * Static holder for the client platform, so code without a runtime reference can reach settings
 * and mod presence. initialize must run first, because platform() throws IllegalStateException
 * until then.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.ModPresence;

public final class GpuShiftClientServices {
    private static GpuShiftClientPlatform platform;

    private GpuShiftClientServices() {
    }

    public static void initialize(GpuShiftClientPlatform clientPlatform) {
        platform = clientPlatform;
    }

    public static GpuShiftClientPlatform platform() {
        if (platform == null) {
            throw new IllegalStateException("GpuShift client platform has not been initialized.");
        }
        return platform;
    }

    public static GpuShiftSettings settings() {
        return platform().settings();
    }

    public static ModPresence modPresence() {
        // The returned lambda looks up the platform on each call, so it can be created before
        // initialization and only fails when it is queried.
        return modId -> platform().isModLoaded(modId);
    }
}
