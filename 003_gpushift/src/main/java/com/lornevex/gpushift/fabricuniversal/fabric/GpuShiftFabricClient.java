/*
 * Fabric client entry point that wires the mod together at startup. It loads the settings once and
 * shares that one object with the beta services and, through the platform wrapper, with the client
 * runtime. It then registers the key bindings, initializes the runtime and hooks Fabric tick,
 * connection, world-render and HUD events into the runtime and beta hooks. The Sodium integration
 * is attempted last.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftKeyMappings;
import com.lornevex.gpushift.fabricuniversal.client.beta.BlockEntityBudgetBetaServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBetaServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaUiServices;
import com.lornevex.gpushift.fabricuniversal.client.gui.GpuShiftOverlay;
import com.lornevex.gpushift.fabricuniversal.client.sodium.SodiumOptionsIntegration;
import com.lornevex.gpushift.fabricuniversal.core.ModPresence;
import com.lornevex.gpushift.fabricuniversal.gpuv2.GpuV2Runtime;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class GpuShiftFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Must come first, because every service and the platform below take this instance.
        FabricGpuShiftSettings settings = FabricGpuShiftSettings.load();
        FabricGpuShiftClientPlatform platform = new FabricGpuShiftClientPlatform(settings);

        GpuParticleBetaServices.initialize(settings);
        BlockEntityBudgetBetaServices.initialize(settings);
        GpuShiftBetaUiServices.initialize(settings);

        KeyBindingHelper.registerKeyBinding(GpuShiftKeyMappings.TOGGLE_OVERLAY);
        KeyBindingHelper.registerKeyBinding(GpuShiftKeyMappings.OPEN_SETTINGS);
        // Runs after both key bindings are registered with Fabric, so the runtime starts with them
        // in place.
        GpuShiftClientRuntime.INSTANCE.initialize(platform);

        registerEvents();

        // Gives the Sodium integration a loader-independent way to test for installed mods.
        ModPresence presence = modId -> FabricLoader.getInstance().isModLoaded(modId);
        SodiumOptionsIntegration.tryRegister(presence);
        // Reads the compatibility mode from the runtime, so it has to follow initialize().
        GpuShift.LOGGER.info("GpuShift Fabric client ready with {} compatibility mode.", GpuShiftClientRuntime.INSTANCE.compat().displayName());
    }

    private static void registerEvents() {
        // Runs at the end of every client tick. The runtime tick runs before key clicks are
        // handled.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            GpuShiftClientRuntime.INSTANCE.tick();
            GpuShiftClientRuntime.INSTANCE.handleKeyClicks();
        });

        // Joining a server only schedules the quick setup through the runtime.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                GpuShiftClientRuntime.INSTANCE.scheduleQuickSetup());
        // Clears the beta particles on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                GpuShiftBetaHooks.clearParticles());

        // Draws the GPU mobs after vanilla entities, using the frame's camera.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> GpuV2Runtime.INSTANCE.drawGpuMobs(context.camera()));
        // Particles render at the last world stage. A fixed 0.0f is passed as the second argument.
        WorldRenderEvents.LAST.register(context ->
                GpuShiftBetaHooks.renderGpuParticles(context.camera(), 0.0f));

        HudRenderCallback.EVENT.register((guiGraphics, deltaTracker) -> {
            // Records a frame on every HUD callback, whether or not the overlay is drawn.
            GpuShiftClientRuntime.INSTANCE.recordRenderedFrame();
            if (GpuShiftClientRuntime.INSTANCE.shouldRenderOverlay()) {
                GpuShiftOverlay.render(guiGraphics, GpuShiftClientRuntime.INSTANCE);
            }
        });
    }
}
