/*
 * Client entry point that wires the runtime, shared promoted settings, Sodium integration and a
 * readiness log for two loaders. NeoForge constructs the @Mod class with its event bus and
 * container, while the static initialize() performs the matching setup with Forge classes. Both
 * paths initialize GpuShiftClientRuntime.INSTANCE before the beta services, then attempt Sodium
 * registration. They log the compat display name last, read from the runtime after it has been
 * initialized.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.beta.BlockEntityBudgetBetaServices;
import com.lornevex.gpushift.client.beta.GpuParticleBetaServices;
import com.lornevex.gpushift.client.beta.GpuShiftBetaDesktopScreen;
import com.lornevex.gpushift.client.beta.GpuShiftBetaUiServices;
import com.lornevex.gpushift.client.sodium.SodiumOptionsIntegration;
import com.lornevex.gpushift.core.ModPresence;
import com.lornevex.gpushift.forge.ForgeGpuShiftClientEvents;
import com.lornevex.gpushift.forge.ForgeGpuShiftClientPlatform;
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
    /**
     * Key mappings are added through a mod-bus listener, and the settings screen through the
     * config-screen extension point, which ignores its first argument and wraps the parent screen.
     */
    public GpuShiftClient(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(this::registerKeyMappings);
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (ignored, parent) -> new GpuShiftBetaDesktopScreen(parent)
        );

        // The method reference turns ModList's loaded check into a ModPresence, which is then
        // handed to the Sodium integration.
        ModPresence presence = ModList.get()::isLoaded;
        GpuShiftClientRuntime.INSTANCE.initialize(new NeoForgeGpuShiftClientPlatform());
        // A single instance is passed to all three beta services.
        NeoForgeGpuParticleBetaSettings promotedSettings = new NeoForgeGpuParticleBetaSettings();
        GpuParticleBetaServices.initialize(promotedSettings);
        BlockEntityBudgetBetaServices.initialize(promotedSettings);
        GpuShiftBetaUiServices.initialize(promotedSettings);
        // Runs after the runtime and beta services are set up, and receives only the presence
        // check.
        SodiumOptionsIntegration.tryRegister(presence);
        GpuShift.LOGGER.info(
                "GpuShift NeoForge client ready with {} compatibility mode.",
                GpuShiftClientRuntime.INSTANCE.compat().displayName()
        );
    }

    /**
     * Forge counterpart of the constructor, using a Forge platform and Forge settings. It
     * registers client events through ForgeGpuShiftClientEvents and does no key-mapping or
     * config-screen registration of its own.
     */
    public static void initialize() {
        ForgeGpuShiftClientPlatform platform = new ForgeGpuShiftClientPlatform();
        GpuShiftClientRuntime.INSTANCE.initialize(platform);
        ForgeGpuShiftPromotedSettings promotedSettings = new ForgeGpuShiftPromotedSettings();
        GpuParticleBetaServices.initialize(promotedSettings);
        BlockEntityBudgetBetaServices.initialize(promotedSettings);
        GpuShiftBetaUiServices.initialize(promotedSettings);
        ForgeGpuShiftClientEvents.register();
        // Here mod presence comes from the platform object rather than from ModList.
        SodiumOptionsIntegration.tryRegister(platform::isModLoaded);
        GpuShift.LOGGER.info(
                "GpuShift Forge client ready with {} compatibility mode.",
                GpuShiftClientRuntime.INSTANCE.compat().displayName()
        );
    }

    /**
     * Attached to the mod bus in the constructor; it adds the overlay toggle and the settings key.
     */
    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(GpuShiftKeyMappings.TOGGLE_OVERLAY);
        event.register(GpuShiftKeyMappings.OPEN_SETTINGS);
    }
}
