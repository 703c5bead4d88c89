/*
 * Fabric client entry point that starts the GpuV2 runtime singleton when the client mod
 * initializes.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.fabric;

import com.lornevex.gpushift.fabricuniversal.gpuv2.GpuV2Runtime;

import net.fabricmc.api.ClientModInitializer;

public final class GpuV2FabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        GpuV2Runtime.INSTANCE.initialize();
    }
}
