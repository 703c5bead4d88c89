/*
 * Client-only entry point, built by the loader with the mod event bus and container. The
 * constructor registers the key-mapping listener and a config screen factory. It then wires the
 * shared services: the runtime singleton gets the NeoForge platform, and a single beta-settings
 * object goes to the particle, block-entity budget and UI beta services so all three read the same
 * settings. Sodium options are registered through a loaded-mod check, and a log line reports the
 * detected compatibility mode.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.beta.BlockEntityBudgetBetaServices;
import com.lornevex.gpushift.client.beta.GpuParticleBetaServices;
import com.lornevex.gpushift.client.beta.GpuShiftBetaDesktopScreen;
import com.lornevex.gpushift.client.beta.GpuShiftBetaUiServices;
import com.lornevex.gpushift.client.sodium.SodiumOptionsIntegration;
import com.lornevex.gpushift.core.ModPresence;
import com.lornevex.gpushift.neoforge.NeoForgeGpuShiftClientPlatform;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = GpuShift.MOD_ID, dist = Dist.CLIENT)
public final class GpuShiftClient {
    public GpuShiftClient(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(this::registerKeyMappings);
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (ignored, parent) -> new GpuShiftBetaDesktopScreen(parent)
        );

        // Mod-list lookup that serves only as the presence check for the optional Sodium
        // integration.
        ModPresence presence = ModList.get()::isLoaded;
        // Must run before the log call below, which reads the compat this call detects; it also
        // puts the platform into the shared client services.
        GpuShiftClientRuntime.INSTANCE.initialize(new NeoForgeGpuShiftClientPlatform());
        NeoForgeGpuParticleBetaSettings betaSettings = new NeoForgeGpuParticleBetaSettings();
        GpuParticleBetaServices.initialize(betaSettings);
        BlockEntityBudgetBetaServices.initialize(betaSettings);
        GpuShiftBetaUiServices.initialize(betaSettings);
        SodiumOptionsIntegration.tryRegister(presence);
        GpuShift.LOGGER.info(
                "GpuShift NeoForge beta client ready with {} compatibility mode.",
                GpuShiftClientRuntime.INSTANCE.compat().displayName()
        );
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(GpuShiftKeyMappings.TOGGLE_OVERLAY);
        event.register(GpuShiftKeyMappings.OPEN_SETTINGS);
    }
}
