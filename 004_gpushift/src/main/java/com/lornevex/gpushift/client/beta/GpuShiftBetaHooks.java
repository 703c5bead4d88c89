/*
 * Static entry points for the client beta hooks: they pass particles to a GPU backend, decide
 * whether block entities and item frames are culled under a render budget, and build the debug
 * overlay text. Particle and overlay work goes to the backend and bridge services. Culling goes
 * through one shared BlockEntityBudgetController, fed by the client runtime's config, budget,
 * profile and shader-compat state. Each cull check stores its decision for blockEntityStats. Only
 * while the block entity debug overlay is on does it also bump the skipped or protected counters
 * that overlayLines prints.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.BlockEntityBudgetController;
import com.lornevex.gpushift.core.BlockEntityBudgetDecision;
import com.lornevex.gpushift.core.BlockEntityBudgetStats;
import com.lornevex.gpushift.core.ContraptionRenderContext;
import com.lornevex.gpushift.core.GpuMobCaptureDecision;
import com.lornevex.gpushift.core.GpuMobLayerStats;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuV2CapturePolicy;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;

public final class GpuShiftBetaHooks {
    private static final BlockEntityBudgetController BLOCK_ENTITY_BUDGET = new BlockEntityBudgetController();
    /**
     * Running tallies for the overlay's BE line. They grow only while the block entity debug
     * overlay is enabled, and nothing in this class resets them.
     */
    private static int blockEntitiesSkipped;
    private static int blockEntitiesProtected;
    private static int itemFramesSkipped;
    private static int itemFramesProtected;
    /**
     * Holds the latest decision from either a block entity or an item frame check, whichever ran
     * last. It stays DISABLED until the first budgeted check.
     */
    private static BlockEntityBudgetDecision lastBlockEntityDecision = BlockEntityBudgetDecision.DISABLED;

    private GpuShiftBetaHooks() {
    }

    public static boolean isBetaBuild() {
        return true;
    }

    /**
     * Alias of interceptParticle; true means the vanilla particle path should be skipped.
     */
    public static boolean tryCaptureParticle(Particle particle) {
        return interceptParticle(particle);
    }

    public static boolean interceptParticle(Particle particle) {
        // The backend decides first. Telemetry then only records whether the particle's class is
        // one the V2 capture policy supports, and it never changes the returned result. A null
        // particle is passed on as a null class name.
        ParticleInterceptionDecision decision = GpuParticleBackendServices.intercept(particle);
        if (GpuV2UiServices.bridge().calibrationTelemetryActive()) {
            String className = particle == null ? null : particle.getClass().getName();
            GpuV2UiServices.bridge().recordParticleCandidate(GpuV2CapturePolicy.supports(className));
        }
        return decision.cancelVanilla();
    }

    public static void renderGpuParticles(Camera camera, float partialTick) {
        GpuParticleBackendServices.render(camera, partialTick);
    }

    public static List<Component> overlayLines() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        BlockEntityBudgetConfig blockEntityConfig = BlockEntityBudgetBetaServices.config();
        boolean gpuOverlay = config.gpuParticleDebugOverlay();
        boolean blockEntityOverlay = blockEntityConfig.blockEntityBudgetDebugOverlay();
        GpuV2UiBridge v2Bridge = GpuV2UiServices.bridge();
        // The mob overlay also needs the V2 bridge to be available, so an unavailable bridge hides
        // it even when its config flag is set.
        boolean mobOverlay = v2Bridge.available() && v2Bridge.config().gpuMobDebugOverlay();
        if (!gpuOverlay && !blockEntityOverlay && !mobOverlay) {
            // With all three overlays off, an immutable empty list is returned. Otherwise a new
            // list holds the particle lines, then the BE line, then the mob lines, in that order.
            return List.of();
        }

        ArrayList<Component> lines = new ArrayList<>();
        GpuParticleLayerStats stats = GpuParticleBackendServices.stats();
        if (gpuOverlay) {
            String mode = config.gpuParticleMode().name();
            // An inactive backend shows OFF in place of the configured mode name.
            String state = stats.active() ? mode : "OFF";
            lines.add(Component.literal(String.format(Locale.ROOT,
                    "GPU Part %s %d/%d", state, stats.activeInstances(), config.gpuParticleMaxInstances())));
            lines.add(Component.literal(String.format(Locale.ROOT,
                    "GPU Cap %d | Fallback %d", stats.capturedTotal(), stats.fallbackTotal())));
            GpuV2StatusSnapshot v2 = GpuParticleBackendServices.v2Status();
            // Backend, upload and draw lines appear only when a V2 status is available. Frame
            // timings appear only when the bottleneck data is available too; otherwise just its
            // state is shown.
            if (v2.available()) {
                lines.add(Component.literal(String.format(Locale.ROOT,
                        "Backend %s | Up %d | Draw %d",
                        v2.activeBackend(), v2.uploadedInstances(), v2.drawCalls())));
                if (v2.bottleneck().available()) {
                    lines.add(Component.literal(String.format(Locale.ROOT,
                            "CPU/GPU %.1f/%.1fms | %s",
                            v2.bottleneck().cpuFrameMillis(), v2.bottleneck().gpuFrameMillis(), v2.bottleneck().state())));
                } else {
                    lines.add(Component.literal("Bottleneck " + v2.bottleneck().state()));
                }
            }
        }
        if (blockEntityOverlay) {
            // Prints skipped/protected block entities, then skipped/protected item frames, for
            // example "BE 12/3 | Frame 4/0".
            lines.add(Component.literal(String.format(Locale.ROOT,
                    "BE %d/%d | Frame %d/%d",
                    blockEntitiesSkipped,
                    blockEntitiesProtected,
                    itemFramesSkipped,
                    itemFramesProtected)));
        }
        if (mobOverlay) {
            GpuMobLayerStats mob = v2Bridge.mobStatus();
            lines.add(Component.literal(String.format(Locale.ROOT,
                    "GPU Mob %s %d | Cap %d",
                    mob.active() ? "ON" : "OFF", mob.activeInstances(), mob.capturedTotal())));
            lines.add(Component.literal(String.format(Locale.ROOT,
                    "Mob fallback %d | Batch %d | Draw %d",
                    mob.fallbackTotal(), mob.batches(), mob.drawCalls())));
            // An extra line is added only when the last mob decision was the
            // missing-auxiliary-texture case.
            if (mob.lastDecision() == GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE) {
                lines.add(Component.literal("GPU Mob AUX textures unavailable"));
            }
        }
        return lines;
    }

    public static boolean shouldCullBlockEntity(BlockEntity blockEntity) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
        // Null entities and anything drawn inside a contraption render context are never culled.
        if (blockEntity == null || ContraptionRenderContext.isInside()) {
            return false;
        }
        // With telemetry off and the budget disabled, this exits before the player lookup. With
        // telemetry on it continues, so the candidate is counted even while culling is off.
        if (!telemetry && (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled())) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Without a local player there is no distance to measure, so nothing is culled.
        if (player == null) {
            return false;
        }
        double distanceSquared = blockEntity.getBlockPos().distToCenterSqr(player.position());
        if (telemetry) {
            // 9216 = 96 blocks squared
            GpuV2UiServices.bridge().recordBlockEntityCandidate(distanceSquared >= 9216.0);
        }
        // Checked again after telemetry, so telemetry alone never leads to a cull.
        if (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled()) {
            return false;
        }
        // True when the crosshair's block hit is on this block entity's position, letting the
        // controller treat a looked-at block differently.
        boolean targeted = minecraft.hitResult instanceof BlockHitResult hitResult
                && hitResult.getBlockPos().equals(blockEntity.getBlockPos());
        // The registry key string of the block entity type, passed with the class name so the
        // controller can match either.
        String typeId = BlockEntityType.getKey(blockEntity.getType()).toString();
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideBlockEntity(
                typeId,
                blockEntity.getClass().getName(),
                distanceSquared,
                targeted,
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence());
        // Stored before returning, so stats and the overlay reflect this decision even when it
        // does not cull.
        recordBlockEntityDecision(decision);
        return decision.cull();
    }

    public static boolean shouldCullItemFrame(ItemFrame itemFrame) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
        if (itemFrame == null || ContraptionRenderContext.isInside()) {
            return false;
        }
        if (!telemetry && (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled())) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return false;
        }
        // Uses the entity-to-player squared distance, not the distance to a block centre as for
        // block entities.
        double distanceSquared = itemFrame.distanceToSqr(player);
        if (telemetry) {
            // Same 96-block threshold as the block entity telemetry.
            GpuV2UiServices.bridge().recordItemFrameCandidate(distanceSquared >= 9216.0);
        }
        if (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled()) {
            return false;
        }
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideItemFrame(
                distanceSquared,
                itemFrame.isCurrentlyGlowing(),
                itemFrame.hasCustomName(),
                itemFrame.hasFramedMap(),
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence());
        recordItemFrameDecision(decision);
        return decision.cull();
    }

    public static void openBetaSettings(Screen parent) {
        GpuShiftBetaDesktopScreen.openGpuWindow(parent);
    }

    public static void openBetaDesktop(Screen parent) {
        GpuShiftBetaDesktopScreen.open(parent);
    }

    public static boolean openAutoTuneResult(Screen parent) {
        return GpuShiftBetaDesktopScreen.openAutoTuneResult(parent);
    }

    public static GpuParticleLayerStats stats() {
        return GpuParticleBackendServices.stats();
    }

    /**
     * Reported as enabled when either the block entity budget or the item frame budget is on.
     */
    public static BlockEntityBudgetStats blockEntityStats() {
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        return new BlockEntityBudgetStats(
                config.blockEntityBudgetEnabled() || config.itemFrameBudgetEnabled(),
                blockEntitiesSkipped,
                blockEntitiesProtected,
                itemFramesSkipped,
                itemFramesProtected,
                lastBlockEntityDecision);
    }

    public static void clearParticles() {
        GpuParticleBackendServices.resetResources();
        // Clears both the particle backend's resources and the V2 bridge's transient ones.
        GpuV2UiServices.bridge().resetTransientResources();
    }

    public static String displayName() {
        return "GpuShift";
    }

    private static void recordBlockEntityDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
        if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()) {
            return;
        }
        // Only the exact CULL_BLOCK_ENTITY decision counts as skipped. Any other decision with
        // protectedRender counts as protected, and the rest are stored but not counted.
        if (decision == BlockEntityBudgetDecision.CULL_BLOCK_ENTITY) {
            blockEntitiesSkipped++;
        } else if (decision.protectedRender()) {
            blockEntitiesProtected++;
        }
    }

    private static void recordItemFrameDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
        // Item frame counts are also gated on the block entity debug overlay flag, because one BE
        // line prints both pairs.
        if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()) {
            return;
        }
        if (decision == BlockEntityBudgetDecision.CULL_ITEM_FRAME) {
            itemFramesSkipped++;
        } else if (decision.protectedRender()) {
            itemFramesProtected++;
        }
    }
}
