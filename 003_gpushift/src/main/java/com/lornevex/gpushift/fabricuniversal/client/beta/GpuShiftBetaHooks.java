/*
 * Static entry points that game-side hooks call to intercept and draw particles, build debug
 * overlay text and decide whether block entities or item frames skip rendering. Particle calls
 * pass straight through to GpuParticleBackendServices. The two cull checks gather distance to the
 * player, crosshair targeting and config, ask one shared BlockEntityBudgetController, and record
 * each outcome in static counters that overlayLines and blockEntityStats read. While calibration
 * telemetry is active, candidates are reported to the UI bridge even when culling itself is
 * switched off. resetBenchmarkDiagnostics zeroes those counters.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetController;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetDecision;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetStats;
import com.lornevex.gpushift.fabricuniversal.core.ContraptionRenderContext;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobCaptureDecision;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2CapturePolicy;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.fabricuniversal.core.SableBlockEntityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_703;
import net.minecraft.class_746;

public final class GpuShiftBetaHooks {
    /**
     * One controller serves both block entities and item frames.
     */
    private static final BlockEntityBudgetController BLOCK_ENTITY_BUDGET = new BlockEntityBudgetController();
    /**
     * Built with the world and position classes, a mod-loaded check routed through the platform,
     * and a logger for warnings.
     */
    private static final SableBlockEntityCompat SABLE_COMPAT = new SableBlockEntityCompat(
            class_1937.class,
            class_2382.class,
            modId -> GpuShiftClientServices.platform().isModLoaded(modId),
            (message, throwable) -> GpuShift.LOGGER.warn(message, throwable)
    );

    /**
     * These counters only advance while the block-entity debug overlay is on or a benchmark is
     * running; see the record methods.
     */
    private static int blockEntitiesSkipped;
    private static int blockEntitiesProtected;
    private static int itemFramesSkipped;
    private static int itemFramesProtected;
    /**
     * Written by both block-entity and item-frame decisions, so it holds whichever came last.
     */
    private static BlockEntityBudgetDecision lastBlockEntityDecision = BlockEntityBudgetDecision.DISABLED;

    private GpuShiftBetaHooks() {
    }

    public static boolean isBetaBuild() {
        return true;
    }

    public static boolean tryCaptureParticle(class_703 particle) {
        return interceptParticle(particle);
    }

    /**
     * The backend decision is taken first. When calibration is active, the bridge also learns
     * whether the class is supported, and a null particle passes a null class name. The return
     * value tells the caller whether to cancel vanilla handling.
     */
    public static boolean interceptParticle(class_703 particle) {
        ParticleInterceptionDecision decision = GpuParticleBackendServices.intercept(particle);
        if (GpuV2UiServices.bridge().calibrationTelemetryActive()) {
            String className = particle == null ? null : particle.getClass().getName();
            GpuV2UiServices.bridge().recordParticleCandidate(GpuV2CapturePolicy.supports(className));
        }
        return decision.cancelVanilla();
    }

    public static void renderGpuParticles(class_4184 camera, float partialTick) {
        GpuParticleBackendServices.render(camera, partialTick);
    }

    /**
     * Returns an immutable empty list when no overlay is enabled, and a fresh mutable list
     * otherwise. The mob overlay also requires the bridge to be available.
     */
    public static java.util.List<class_2561> overlayLines() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        BlockEntityBudgetConfig blockConfig = BlockEntityBudgetBetaServices.config();
        boolean particleOverlay = config.gpuParticleDebugOverlay();
        boolean blockOverlay = blockConfig.blockEntityBudgetDebugOverlay();
        GpuV2UiBridge v2Ui = GpuV2UiServices.bridge();
        boolean mobOverlay = v2Ui.available() && v2Ui.config().gpuMobDebugOverlay();
        boolean chunkOverlay = v2Ui.chunkSchedulerAvailable() && v2Ui.chunkSchedulerDebugOverlay();
        boolean tuningOverlay = v2Ui.chunkSchedulerTuningActive();
        if (!particleOverlay && !blockOverlay && !mobOverlay && !chunkOverlay && !tuningOverlay) {
            return java.util.List.of();
        }

        ArrayList<class_2561> lines = new ArrayList<>();
        GpuParticleLayerStats particleStats = GpuParticleBackendServices.stats();
        if (particleOverlay) {
            String mode = config.gpuParticleMode().name();
            // The configured mode is shown only while the particle stats report active; otherwise
            // the line reads OFF but still shows the counts.
            String displayMode = particleStats.active() ? mode : "OFF";
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "GPU Part %s %d/%d",
                    displayMode,
                    particleStats.activeInstances(),
                    config.gpuParticleMaxInstances()
            )));
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "GPU Cap %d | Fallback %d",
                    particleStats.capturedTotal(),
                    particleStats.fallbackTotal()
            )));
            // Backend and bottleneck lines appear only under the particle overlay, and only when a
            // backend status is available.
            GpuV2StatusSnapshot v2Status = GpuParticleBackendServices.v2Status();
            if (v2Status.available()) {
                lines.add(class_2561.method_43470(String.format(Locale.ROOT, "Backend %s | Up %d | Draw %d",
                        v2Status.activeBackend(),
                        v2Status.uploadedInstances(),
                        v2Status.drawCalls()
                )));
                // Frame timings are printed only when bottleneck data is available; otherwise only
                // its state is shown.
                if (v2Status.bottleneck().available()) {
                    lines.add(class_2561.method_43470(String.format(Locale.ROOT, "CPU/GPU %.1f/%.1fms | %s",
                            v2Status.bottleneck().cpuFrameMillis(),
                            v2Status.bottleneck().gpuFrameMillis(),
                            v2Status.bottleneck().state()
                    )));
                } else {
                    lines.add(class_2561.method_43470("Bottleneck " + v2Status.bottleneck().state()));
                }
            }
        }
        if (blockOverlay) {
            // Shows skipped and protected block entities, then skipped and protected item frames.
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "BE %d/%d | Frame %d/%d",
                    blockEntitiesSkipped,
                    blockEntitiesProtected,
                    itemFramesSkipped,
                    itemFramesProtected
            )));
        }
        if (mobOverlay) {
            GpuMobLayerStats mobStats = v2Ui.mobStatus();
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "GPU Mob %s %d | Cap %d",
                    mobStats.active() ? "ON" : "OFF",
                    mobStats.activeInstances(),
                    mobStats.capturedTotal()
            )));
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "Mob fallback %d | Batch %d | Draw %d",
                    mobStats.fallbackTotal(),
                    mobStats.batches(),
                    mobStats.drawCalls()
            )));
            // The texture warning is added only when the last mob decision failed for that reason.
            if (mobStats.lastDecision() == GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE) {
                lines.add(class_2561.method_43470("GPU Mob AUX textures unavailable"));
            }
        }
        if (chunkOverlay) {
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "Chunk %s | %s",
                    v2Ui.chunkSchedulerBackend(),
                    v2Ui.chunkSchedulerState()
            )));
            // The oldest backlog is printed in whole milliseconds.
            lines.add(class_2561.method_43470(String.format(Locale.ROOT, "Queue %d | Up %d | Def %d | %.0fms",
                    v2Ui.chunkSchedulerQueueDepth(),
                    v2Ui.chunkSchedulerUploads(),
                    v2Ui.chunkSchedulerDeferred(),
                    v2Ui.chunkSchedulerOldestBacklogMillis()
            )));
        }
        if (tuningOverlay) {
            lines.addAll(v2Ui.chunkSchedulerTuningOverlayLines());
        }
        return lines;
    }

    /**
     * Returns true only when the controller decides to cull. Null input or rendering inside a
     * contraption never culls. When culling is disabled and calibration is off, nothing else runs;
     * with calibration on, the method continues so telemetry can be recorded.
     */
    public static boolean shouldCullBlockEntity(class_2586 blockEntity) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean calibrating = GpuV2UiServices.bridge().calibrationTelemetryActive();
        if (blockEntity == null || ContraptionRenderContext.isInside() || (!calibrating && (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled()))) {
            return false;
        }

        class_310 client = class_310.method_1551();
        // The compat check runs before the player check and also while calibrating with the budget
        // off, and it still updates the last recorded decision.
        if (SABLE_COMPAT.protects(blockEntity.method_10997(), blockEntity.method_11016())) {
            recordBlockEntityDecision(BlockEntityBudgetDecision.COMPAT_PROTECTED);
            return false;
        }

        class_746 player = client.field_1724;
        if (player == null) {
            return false;
        }

        // A squared distance. The telemetry threshold of 96 blocks is compared as 9216.
        double distSq = blockEntity.method_11016().method_19770(player.method_19538());
        if (calibrating) {
            GpuV2UiServices.bridge().recordBlockEntityCandidate(distSq >= 96.0D * 96.0D);
        }
        // A second enabled check stops the calibration-only path here, once telemetry has been
        // recorded.
        if (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled()) {
            return false;
        }

        // True only when the crosshair is on a block whose position equals this block entity's
        // position.
        boolean targeted = client.field_1765 instanceof class_3965 hit
                && hit.method_17777().equals(blockEntity.method_11016());
        // The key is the registry id of the block entity's type.
        String key = class_2591.method_11033(blockEntity.method_11017()).toString();
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideBlockEntity(
                key,
                blockEntity.getClass().getName(),
                distSq,
                targeted,
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence()
        );
        recordBlockEntityDecision(decision);
        return decision.cull();
    }

    /**
     * Works like the block-entity check but has no compat protection step, and measures the
     * squared distance from the frame entity to the player.
     */
    public static boolean shouldCullItemFrame(class_1533 itemFrame) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean calibrating = GpuV2UiServices.bridge().calibrationTelemetryActive();
        if (itemFrame == null || ContraptionRenderContext.isInside() || (!calibrating && (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled()))) {
            return false;
        }

        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) {
            return false;
        }

        double distSq = itemFrame.method_5858(player);
        if (calibrating) {
            GpuV2UiServices.bridge().recordItemFrameCandidate(distSq >= 96.0D * 96.0D);
        }
        if (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled()) {
            return false;
        }

        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideItemFrame(
                distSq,
                itemFrame.method_5851(),
                itemFrame.method_16914(),
                itemFrame.method_43273(),
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence()
        );
        recordItemFrameDecision(decision);
        return decision.cull();
    }

    public static void openBetaSettings(class_437 parent) {
        GpuShiftBetaDesktopScreen.openGpuWindow(parent);
    }

    public static void openBetaDesktop(class_437 parent) {
        GpuShiftBetaDesktopScreen.open(parent);
    }

    public static boolean openAutoTuneResult(class_437 parent) {
        return GpuShiftBetaDesktopScreen.openAutoTuneResult(parent);
    }

    public static GpuParticleLayerStats stats() {
        return GpuParticleBackendServices.stats();
    }

    /**
     * Reported as enabled when either the block-entity budget or the item-frame budget is on.
     */
    public static BlockEntityBudgetStats blockEntityStats() {
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        return new BlockEntityBudgetStats(
                config.blockEntityBudgetEnabled() || config.itemFrameBudgetEnabled(),
                blockEntitiesSkipped,
                blockEntitiesProtected,
                itemFramesSkipped,
                itemFramesProtected,
                lastBlockEntityDecision
        );
    }

    /**
     * Resets only the block-entity and item-frame diagnostics; particle totals are left unchanged.
     */
    public static void resetBenchmarkDiagnostics() {
        blockEntitiesSkipped = 0;
        blockEntitiesProtected = 0;
        itemFramesSkipped = 0;
        itemFramesProtected = 0;
        lastBlockEntityDecision = BlockEntityBudgetDecision.DISABLED;
    }

    /**
     * Releases backend particle resources first, then the bridge's transient resources.
     */
    public static void clearParticles() {
        GpuParticleBackendServices.resetResources();
        GpuV2UiServices.bridge().resetTransientResources();
    }

    public static String displayName() {
        return "GpuShift";
    }

    /**
     * The last decision is always stored, but counters move only with the overlay on or a
     * benchmark running. Because && binds tighter than ||, a benchmark counts every decision
     * except CULL_BLOCK_ENTITY and DISABLED as protected, even when protectedRender() is false.
     */
    private static void recordBlockEntityDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
        if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()
                && !GpuShiftClientRuntime.INSTANCE.benchmark().running()) {
            return;
        }
        if (decision == BlockEntityBudgetDecision.CULL_BLOCK_ENTITY) {
            blockEntitiesSkipped++;
        } else if (decision.protectedRender() || GpuShiftClientRuntime.INSTANCE.benchmark().running()
                && decision != BlockEntityBudgetDecision.DISABLED) {
            blockEntitiesProtected++;
        }
    }

    /**
     * Mirrors the block-entity recorder, but counts CULL_ITEM_FRAME as skipped and updates the
     * item-frame counters.
     */
    private static void recordItemFrameDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
        if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()
                && !GpuShiftClientRuntime.INSTANCE.benchmark().running()) {
            return;
        }
        if (decision == BlockEntityBudgetDecision.CULL_ITEM_FRAME) {
            itemFramesSkipped++;
        } else if (decision.protectedRender() || GpuShiftClientRuntime.INSTANCE.benchmark().running()
                && decision != BlockEntityBudgetDecision.DISABLED) {
            itemFramesProtected++;
        }
    }
}
