/*
 * Static entry points that client hooks call in the beta build. Particles are offered to one
 * shared GPU particle layer, which captures them and later draws them. Block entities and item
 * frames go through one shared budget controller, which decides whether to skip rendering them.
 * Each cull decision is stored as the last decision and, while the block-entity debug overlay flag
 * is on, counted as skipped or protected. overlayLines and blockEntityStats read those counters
 * together with the particle layer stats, so the counts they show grow only while that overlay is
 * enabled.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.BlockEntityBudgetController;
import com.lornevex.gpushift.core.BlockEntityBudgetDecision;
import com.lornevex.gpushift.core.BlockEntityBudgetStats;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleLayerStats;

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
    /**
     * One layer shared by capture, render, stats and clear, so the particles captured here are the
     * ones render draws and stats reports.
     */
    private static final GpuParticleLayer PARTICLE_LAYER = new GpuParticleLayer();
    /**
     * One controller serves both block entities and item frames.
     */
    private static final BlockEntityBudgetController BLOCK_ENTITY_BUDGET = new BlockEntityBudgetController();

    /**
     * Counters for the debug overlay and blockEntityStats. They change only in
     * recordBlockEntityDecision and recordItemFrameDecision, and only while the block-entity debug
     * overlay flag is on.
     */
    private static int blockEntitiesSkipped;
    private static int blockEntitiesProtected;
    private static int itemFramesSkipped;
    private static int itemFramesProtected;
    /**
     * Latest decision from either kind of target. Every decision overwrites it, whether or not the
     * overlay is on, and it reads DISABLED until the first decision.
     */
    private static BlockEntityBudgetDecision lastBlockEntityDecision = BlockEntityBudgetDecision.DISABLED;

    private GpuShiftBetaHooks() {
    }

    public static boolean isBetaBuild() {
        return true;
    }

    public static boolean tryCaptureParticle(Particle particle) {
        return PARTICLE_LAYER.tryCapture(particle);
    }

    public static void renderGpuParticles(Camera camera, float partialTick) {
        PARTICLE_LAYER.render(camera, partialTick);
    }

    /**
     * Builds up to three lines: two particle lines when the GPU particle debug overlay is on, and
     * one block-entity line when the block-entity overlay is on. When both are off it returns an
     * immutable empty list, so callers must not add to the result.
     */
    public static List<Component> overlayLines() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        BlockEntityBudgetConfig blockEntityConfig = BlockEntityBudgetBetaServices.config();
        boolean gpuOverlay = config.gpuParticleDebugOverlay();
        boolean blockEntityOverlay = blockEntityConfig.blockEntityBudgetDebugOverlay();
        if (!gpuOverlay && !blockEntityOverlay) {
            return List.of();
        }

        ArrayList<Component> lines = new ArrayList<>();
        GpuParticleLayerStats stats = PARTICLE_LAYER.stats();
        if (gpuOverlay) {
            String mode = config.gpuParticleMode().name();
            // The mode name appears only while the layer reports active; otherwise the line reads
            // "GPU Part OFF", followed by the active instance count and the configured instance
            // limit.
            String state = stats.active() ? mode : "OFF";
            lines.add(Component.literal(String.format(
                    Locale.ROOT,
                    "GPU Part %s %d/%d",
                    state,
                    stats.activeInstances(),
                    config.gpuParticleMaxInstances()
            )));
            lines.add(Component.literal(String.format(
                    Locale.ROOT,
                    "GPU Cap %d | Fallback %d",
                    stats.capturedTotal(),
                    stats.fallbackTotal()
            )));
        }
        if (blockEntityOverlay) {
            // Shown as skipped/protected pairs: "BE 12/3 | Frame 4/1" means 12 block entities
            // skipped, 3 protected, 4 item frames skipped and 1 protected.
            lines.add(Component.literal(String.format(
                    Locale.ROOT,
                    "BE %d/%d | Frame %d/%d",
                    blockEntitiesSkipped,
                    blockEntitiesProtected,
                    itemFramesSkipped,
                    itemFramesProtected
            )));
        }
        return lines;
    }

    /**
     * Returns false, so the block entity renders, when it is null, when the runtime config is
     * disabled or when there is no local player. Otherwise the controller decides from the squared
     * distance, whether the crosshair is on this block, the type's registry id and class name, and
     * the runtime budget, profile and shader state.
     */
    public static boolean shouldCullBlockEntity(BlockEntity blockEntity) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        if (blockEntity == null || !runtime.effectiveConfig().enabled()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return false;
        }
        // Squared distance from the player to the block's center. A block at 10,64,0 has its
        // center at 10.5,64.5,0.5, so a player at 0.5,64.5,0.5 gives 10 * 10 = 100.
        double distanceSquared = blockEntity.getBlockPos().distToCenterSqr(player.position());
        // Only a block hit counts as targeted, and only when it lands on this exact position;
        // entity hits and misses leave it false.
        boolean targeted = minecraft.hitResult instanceof BlockHitResult hitResult
                && hitResult.getBlockPos().equals(blockEntity.getBlockPos());
        // Registry key of the block entity type as namespace:path text, passed along with the Java
        // class name.
        String typeId = BlockEntityType.getKey(blockEntity.getType()).toString();
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideBlockEntity(
                typeId,
                blockEntity.getClass().getName(),
                distanceSquared,
                targeted,
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack()
        );
        // Recorded before returning, so the overlay and stats reflect this call even when nothing
        // is culled.
        recordBlockEntityDecision(decision);
        return decision.cull();
    }

    /**
     * Same guards as shouldCullBlockEntity. Here the controller gets the squared distance to the
     * player and whether the frame glows, has a custom name or holds a map.
     */
    public static boolean shouldCullItemFrame(ItemFrame itemFrame) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        if (itemFrame == null || !runtime.effectiveConfig().enabled()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return false;
        }
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideItemFrame(
                itemFrame.distanceToSqr(player),
                itemFrame.isCurrentlyGlowing(),
                itemFrame.hasCustomName(),
                itemFrame.hasFramedMap(),
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack()
        );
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
        return PARTICLE_LAYER.stats();
    }

    /**
     * Builds a fresh snapshot on each call. The enabled flag is true when either the block-entity
     * or the item-frame budget is enabled, whether or not the counters are being updated.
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

    public static void clearParticles() {
        PARTICLE_LAYER.clear();
    }

    public static String displayName() {
        return "GpuShift Beta Beta";
    }

    /**
     * Only an exact CULL_BLOCK_ENTITY counts as skipped. Other decisions count as protected when
     * protectedRender is set and are otherwise not counted.
     */
    private static void recordBlockEntityDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
        if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()) {
            return;
        }
        if (decision == BlockEntityBudgetDecision.CULL_BLOCK_ENTITY) {
            blockEntitiesSkipped++;
        } else if (decision.protectedRender()) {
            blockEntitiesProtected++;
        }
    }

    /**
     * Item-frame counters also depend on the block-entity debug overlay flag, since no separate
     * item-frame flag is checked. CULL_ITEM_FRAME counts as skipped.
     */
    private static void recordItemFrameDecision(BlockEntityBudgetDecision decision) {
        lastBlockEntityDecision = decision;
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
