/*
 * Connects render-time callbacks to the particle backend, the block-entity budget and the V2 UI
 * bridge, and keeps the budget counters that the debug overlay shows. Particle interception defers
 * to GpuParticleBackendServices. While calibration telemetry runs, it also records whether the
 * capture policy supports the particle's class. The two cull checks share one
 * BlockEntityBudgetController: each first records distance telemetry, then asks the controller
 * only when the runtime and the matching budget are enabled. Each decision updates the shared
 * static counters through the record methods, which overlayLines and blockEntityStats later read;
 * all this state is static and unsynchronized.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1533;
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
     * One controller instance serves both block entities and item frames, so any state it keeps is
     * shared between the two cull paths.
     */
    private static final BlockEntityBudgetController BLOCK_ENTITY_BUDGET = new BlockEntityBudgetController();
    /**
     * Running counts shown on the overlay; they grow only while the block-entity debug overlay is
     * on, and nothing in this class resets them.
     */
    private static int blockEntitiesSkipped;
    private static int blockEntitiesProtected;
    private static int itemFramesSkipped;
    private static int itemFramesProtected;
    /**
     * The most recent decision from either cull path, updated whether or not the overlay is on; it
     * stays DISABLED until the first decision arrives.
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

    public static boolean interceptParticle(class_703 particle) {
        // The backend decides first; the telemetry below only observes and does not change the
        // returned result.
        ParticleInterceptionDecision decision = GpuParticleBackendServices.intercept(particle);
        if (GpuV2UiServices.bridge().calibrationTelemetryActive()) {
            // A null particle yields a null class name, which is passed to the capture policy as
            // is.
            String className = particle == null ? null : particle.getClass().getName();
            GpuV2UiServices.bridge().recordParticleCandidate(GpuV2CapturePolicy.supports(className));
        }
        return decision.cancelVanilla();
    }

    public static void renderGpuParticles(class_4184 camera, float partialTick) {
        GpuParticleBackendServices.render(camera, partialTick);
    }

    /**
     * Builds the debug overlay text: two to four particle lines, one budget line and two or three
     * mob lines, each group only when its overlay is on. Returns the immutable List.of() when no
     * overlay is enabled, otherwise a fresh mutable list.
     */
    public static List<class_2561> overlayLines() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        BlockEntityBudgetConfig blockEntityConfig = BlockEntityBudgetBetaServices.config();
        boolean gpuOverlay = config.gpuParticleDebugOverlay();
        boolean blockEntityOverlay = blockEntityConfig.blockEntityBudgetDebugOverlay();
        GpuV2UiBridge v2Bridge = GpuV2UiServices.bridge();
        // available() is checked first, so config() is read only when the bridge reports itself
        // available.
        boolean mobOverlay = v2Bridge.available() && v2Bridge.config().gpuMobDebugOverlay();
        if (!gpuOverlay && !blockEntityOverlay && !mobOverlay) {
            return List.of();
        }
        ArrayList<class_2561> lines = new ArrayList<>();
        // Stats are fetched even when only the block-entity or mob overlay is on.
        GpuParticleLayerStats stats = GpuParticleBackendServices.stats();
        if (gpuOverlay) {
            String mode = config.gpuParticleMode().name();
            // Shows the configured mode name while the backend is active, else OFF, e.g. "GPU Part
            // OFF 0/N" with N the configured maximum.
            String state = stats.active() ? mode : "OFF";
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "GPU Part %s %d/%d",
                    state,
                    stats.activeInstances(),
                    config.gpuParticleMaxInstances()
            )));
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "GPU Cap %d | Fallback %d",
                    stats.capturedTotal(),
                    stats.fallbackTotal()
            )));
            GpuV2StatusSnapshot v2 = GpuParticleBackendServices.v2Status();
            if (v2.available()) {
                lines.add(class_2561.method_43470(String.format(
                        Locale.ROOT,
                        "Backend %s | Up %d | Draw %d",
                        v2.activeBackend(),
                        v2.uploadedInstances(),
                        v2.drawCalls()
                )));
                // CPU and GPU timings are printed only when bottleneck data is available;
                // otherwise only its state is shown.
                if (v2.bottleneck().available()) {
                    lines.add(class_2561.method_43470(String.format(
                            Locale.ROOT,
                            "CPU/GPU %.1f/%.1fms | %s",
                            v2.bottleneck().cpuFrameMillis(),
                            v2.bottleneck().gpuFrameMillis(),
                            v2.bottleneck().state()
                    )));
                } else {
                    lines.add(class_2561.method_43470("Bottleneck " + v2.bottleneck().state()));
                }
            }
        }
        if (blockEntityOverlay) {
            // The order is block entities skipped/protected, then item frames skipped/protected;
            // both pairs are counted only under the block-entity overlay flag.
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "BE %d/%d | Frame %d/%d",
                    blockEntitiesSkipped,
                    blockEntitiesProtected,
                    itemFramesSkipped,
                    itemFramesProtected
            )));
        }
        if (mobOverlay) {
            GpuMobLayerStats mob = v2Bridge.mobStatus();
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "GPU Mob %s %d | Cap %d",
                    mob.active() ? "ON" : "OFF",
                    mob.activeInstances(),
                    mob.capturedTotal()
            )));
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "Mob fallback %d | Batch %d | Draw %d",
                    mob.fallbackTotal(),
                    mob.batches(),
                    mob.drawCalls()
            )));
            // An extra warning line appears only when the last mob decision was
            // AUX_TEXTURES_UNAVAILABLE.
            if (mob.lastDecision() == GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE) {
                lines.add(class_2561.method_43470("GPU Mob AUX textures unavailable"));
            }
        }
        return lines;
    }

    /**
     * Returns true when the budget controller says to skip rendering this block entity. Rendering
     * inside a contraption context is never culled. With telemetry on, the candidate is still
     * measured and recorded even while culling is disabled.
     */
    public static boolean shouldCullBlockEntity(class_2586 blockEntity) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
        // With telemetry on, the check continues past a disabled runtime or budget so it can
        // record the candidate; with telemetry off it exits at once. For example, telemetry off
        // with the budget disabled returns false before any lookups.
        if (blockEntity == null || ContraptionRenderContext.isInside()
                || !telemetry && (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled())) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        // Without a player there is no distance to measure, so nothing is culled.
        if (player == null) {
            return false;
        }
        // Squared distance from the block position to the player's position; the 9216 threshold
        // below is 96 squared.
        double distanceSquared = blockEntity.method_11016().method_19770(player.method_19538());
        if (telemetry) {
            GpuV2UiServices.bridge().recordBlockEntityCandidate(distanceSquared >= 9216.0D);
        }
        // Second enabled check: with telemetry on, the method stops here after recording, so a
        // disabled runtime or budget still never culls.
        if (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled()) {
            return false;
        }
        // True only when the current hit result is a class_3965 whose position equals this block
        // entity's; any other hit type counts as not targeted.
        boolean targeted = minecraft.field_1765 instanceof class_3965 hitResult
                && hitResult.method_17777().equals(blockEntity.method_11016());
        String typeId = class_2591.method_11033(blockEntity.method_11017()).toString();
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideBlockEntity(
                typeId,
                blockEntity.getClass().getName(),
                distanceSquared,
                targeted,
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence()
        );
        // The decision is recorded before its cull flag is returned, so the overlay counters and
        // lastBlockEntityDecision match what the caller acts on.
        recordBlockEntityDecision(decision);
        return decision.cull();
    }

    /**
     * Same flow as shouldCullBlockEntity, but gated by the item-frame budget flag and using the
     * entity's own squared distance to the player.
     */
    public static boolean shouldCullItemFrame(class_1533 itemFrame) {
        GpuShiftClientRuntime runtime = GpuShiftClientRuntime.INSTANCE;
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        boolean telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
        if (itemFrame == null || ContraptionRenderContext.isInside()
                || !telemetry && (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled())) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        if (player == null) {
            return false;
        }
        double distanceSquared = itemFrame.method_5858(player);
        if (telemetry) {
            GpuV2UiServices.bridge().recordItemFrameCandidate(distanceSquared >= 9216.0D);
        }
        if (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled()) {
            return false;
        }
        // Unlike the block-entity path, no targeting check is made here; three properties read
        // from the frame are passed instead.
        BlockEntityBudgetDecision decision = BLOCK_ENTITY_BUDGET.decideItemFrame(
                distanceSquared,
                itemFrame.method_5851(),
                itemFrame.method_16914(),
                itemFrame.method_43273(),
                config,
                runtime.budget(),
                runtime.effectiveConfig().profile(),
                runtime.compat().hasShaderStack(),
                GpuShiftClientServices.modPresence()
        );
        // Counted under the item-frame counters, but recordItemFrameDecision still gates counting
        // on the block-entity overlay flag.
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

    public static BlockEntityBudgetStats blockEntityStats() {
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        // Reported as enabled when either budget is on; the counters and last decision are the
        // current static values.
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
     * Resets both the particle backend and the bridge's transient resources; the budget counters
     * and the last decision are left untouched.
     */
    public static void clearParticles() {
        GpuParticleBackendServices.resetResources();
        GpuV2UiServices.bridge().resetTransientResources();
    }

    public static String displayName() {
        return "GpuShift";
    }

    /**
     * Always keeps the last decision but counts only while the overlay is on. A decision that is
     * neither CULL_BLOCK_ENTITY nor protected is not counted.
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
     * Mirrors recordBlockEntityDecision for item frames and writes to the same shared
     * lastBlockEntityDecision field.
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
