/*
 * Connects the client runtime, key mappings, beta particle hooks and overlay to Forge events in
 * one register() call. Key mappings go on the mod-loading bus. The tick, login, logout,
 * level-render and GUI-render listeners go on the global MinecraftForge bus. All of them call the
 * GpuShiftClientRuntime.INSTANCE singleton or static hooks. The key mappings take effect only if
 * register() runs before Forge fires RegisterKeyMappingsEvent.
 */
package com.lornevex.gpushift.forge;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftKeyMappings;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.client.gui.GpuShiftOverlay;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeGpuShiftClientEvents {
    private ForgeGpuShiftClientEvents() {
    }

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener((RegisterKeyMappingsEvent event) -> {
            event.register(GpuShiftKeyMappings.TOGGLE_OVERLAY);
            event.register(GpuShiftKeyMappings.OPEN_SETTINGS);
        });
        // tick() runs before handleKeyClicks(), so key handling sees the state as updated for this
        // tick.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent.Post event) -> {
            GpuShiftClientRuntime.INSTANCE.tick();
            GpuShiftClientRuntime.INSTANCE.handleKeyClicks();
        });
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> GpuShiftClientRuntime.INSTANCE.scheduleQuickSetup());
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> GpuShiftBetaHooks.clearParticles());
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            // The listener is called once for each render stage, so this check limits GPU particle
            // drawing to one pass per frame, after the vanilla particle stage.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                GpuShiftBetaHooks.renderGpuParticles(event.getCamera(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
            }
        });
        MinecraftForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> {
            // The frame is counted whether or not the overlay is drawn, so the frame counts do not
            // depend on whether the overlay is visible.
            GpuShiftClientRuntime.INSTANCE.recordRenderedFrame();
            if (GpuShiftClientRuntime.INSTANCE.shouldRenderOverlay()) {
                GpuShiftOverlay.render(event.getGuiGraphics(), GpuShiftClientRuntime.INSTANCE);
            }
        });
    }
}
