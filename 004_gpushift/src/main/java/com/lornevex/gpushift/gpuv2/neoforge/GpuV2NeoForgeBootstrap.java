/*
 * Registered for client-side mod bus events only. Its setup handler queues runtime initialization
 * as deferred work rather than calling it inline during the parallel setup phase.
 */
package com.lornevex.gpushift.gpuv2.neoforge;

import com.lornevex.gpushift.gpuv2.GpuV2Runtime;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * NeoForge-side bootstrap entry for GPU V2: initializes the runtime during client setup.
 */
@EventBusSubscriber(modid = "gpushift", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GpuV2NeoForgeBootstrap {
    private GpuV2NeoForgeBootstrap() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the method reference later on the main thread, after this event's
        // handlers finish.
        event.enqueueWork(GpuV2Runtime.INSTANCE::initialize);
    }
}
