/*
 * Routes NeoForge client game events into the runtime and beta hooks. Each post-tick advances the
 * runtime, then handles key clicks. Login schedules quick setup, and logout clears particles. Two
 * level render stages draw GPU particles and GPU mobs, and each post-GUI render records a frame
 * before optionally drawing the overlay.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.client.gui.GpuShiftOverlay;
import com.lornevex.gpushift.gpuv2.GpuV2Runtime;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = GpuShift.MOD_ID, value = Dist.CLIENT)
public final class GpuShiftClientEvents {
    private GpuShiftClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        GpuShiftClientRuntime.INSTANCE.tick();
        GpuShiftClientRuntime.INSTANCE.handleKeyClicks();
    }

    @SubscribeEvent
    public static void onPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        GpuShiftClientRuntime.INSTANCE.scheduleQuickSetup();
    }

    @SubscribeEvent
    public static void onPlayerLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Particles are dropped whenever the client player logs out.
        GpuShiftBetaHooks.clearParticles();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only AFTER_PARTICLES and AFTER_ENTITIES cause drawing; every other stage passes through
        // without work.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            GpuShiftBetaHooks.renderGpuParticles(
                    event.getCamera(),
                    event.getPartialTick().getGameTimeDeltaPartialTick(false)
            );
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            GpuV2Runtime.INSTANCE.drawGpuMobs(event.getCamera());
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // The frame is recorded whether or not the overlay is shown, so frame counting does not
        // depend on overlay visibility.
        GpuShiftClientRuntime.INSTANCE.recordRenderedFrame();
        if (GpuShiftClientRuntime.INSTANCE.shouldRenderOverlay()) {
            GpuShiftOverlay.render(event.getGuiGraphics(), GpuShiftClientRuntime.INSTANCE);
        }
    }
}
