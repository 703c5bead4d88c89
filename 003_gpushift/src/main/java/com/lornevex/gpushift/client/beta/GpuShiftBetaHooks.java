/*
 * Static entry points that client hooks call to send particles to the GPU particle backend, decide
 * whether block entities and item frames are culled, build debug overlay lines and open the beta
 * screens. Particle capture and rendering go to GpuParticleBackendServices. Culling checks go
 * through one shared BlockEntityBudgetController and the Sable compatibility check. Each culling
 * decision is stored as the last decision, and it is counted in four static counters only while
 * the block entity overlay is on or a benchmark is running; overlayLines and blockEntityStats read
 * these counters and resetBenchmarkDiagnostics zeroes them. When calibration telemetry is active
 * on the installed GpuV2UiBridge, it receives candidate samples before the enable checks run.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.BlockEntityBudgetController;
import com.lornevex.gpushift.core.BlockEntityBudgetDecision;
import com.lornevex.gpushift.core.BlockEntityBudgetStats;
import com.lornevex.gpushift.core.ContraptionRenderContext;
import com.lornevex.gpushift.core.GpuMobCaptureDecision;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuV2CapturePolicy;
import com.lornevex.gpushift.core.SableBlockEntityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;

public final class GpuShiftBetaHooks {
	/**
	 * One controller instance makes every block entity and item frame decision in this class.
	 */
	private static final BlockEntityBudgetController BLOCK_ENTITY_BUDGET =
			new BlockEntityBudgetController();
	/**
	 * Built from the level and position classes, a mod-loaded lookup through the platform services
	 * and a logger callback for failures; any position it protects is never culled.
	 */
	private static final SableBlockEntityCompat SABLE_COMPAT =
			new SableBlockEntityCompat(
					Level.class,
					Vec3i.class,
					modId -> GpuShiftClientServices.platform().isModLoaded(modId),
					(message, failure) -> GpuShift.LOGGER.warn(message, failure));
	/**
	 * These static counters are only incremented while the block entity overlay or a benchmark is
	 * active, and they keep their values until resetBenchmarkDiagnostics.
	 */
	private static int blockEntitiesSkipped;
	private static int blockEntitiesProtected;
	private static int itemFramesSkipped;
	private static int itemFramesProtected;
	/**
	 * Both block entity and item frame decisions write this field, so it holds whichever of the
	 * two was recorded most recently.
	 */
	private static BlockEntityBudgetDecision lastBlockEntityDecision =
			BlockEntityBudgetDecision.DISABLED;

	private GpuShiftBetaHooks() {
	}

	public static boolean isBetaBuild() {
		return true;
	}

	/**
	 * Alias of interceptParticle.
	 */
	public static boolean tryCaptureParticle(Particle particle) {
		return interceptParticle(particle);
	}

	/**
	 * The particle goes to the GPU backend first, and the decision's cancelVanilla tells the
	 * caller whether to skip vanilla handling. With telemetry on, the method also records whether
	 * the capture policy supports the class name, passing a null name for a null particle.
	 */
	public static boolean interceptParticle(Particle particle) {
		var decision = GpuParticleBackendServices.intercept(particle);
		if (GpuV2UiServices.bridge().calibrationTelemetryActive()) {
			var className = particle == null ? null : particle.getClass().getName();
			GpuV2UiServices.bridge().recordParticleCandidate(GpuV2CapturePolicy.supports(className));
		}
		return decision.cancelVanilla();
	}

	public static void renderGpuParticles(Camera camera, float partialTick) {
		GpuParticleBackendServices.render(camera, partialTick);
	}

	/**
	 * Sections are added in a fixed order: particle, block entity, mob, chunk scheduler, then
	 * tuning. Each section appears only when its own flag is on; the mob section also needs the
	 * bridge to be available, and the chunk section needs the scheduler to be available. With no
	 * section on, the method returns an immutable empty list; otherwise it returns a new mutable
	 * list.
	 */
	public static List<Component> overlayLines() {
		var config = GpuParticleBetaServices.config();
		var blockEntityConfig = BlockEntityBudgetBetaServices.config();
		var gpuOverlay = config.gpuParticleDebugOverlay();
		var blockEntityOverlay = blockEntityConfig.blockEntityBudgetDebugOverlay();
		var v2Bridge = GpuV2UiServices.bridge();
		var mobOverlay = v2Bridge.available()
				&& v2Bridge.config().gpuMobDebugOverlay();
		var chunkOverlay = v2Bridge.chunkSchedulerAvailable() && v2Bridge.chunkSchedulerDebugOverlay();
		var tuningOverlay = v2Bridge.chunkSchedulerTuningActive();
		if (!gpuOverlay && !blockEntityOverlay && !mobOverlay && !chunkOverlay && !tuningOverlay) {
			return List.of();
		}
		var lines = new ArrayList<Component>();
		var stats = GpuParticleBackendServices.stats();
		if (gpuOverlay) {
			var mode = config.gpuParticleMode().name();
			// Shows the configured mode name only while the backend stats report active, and OFF
			// otherwise.
			var state = stats.active() ? mode : "OFF";
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"GPU Part %s %d/%d",
					state,
					stats.activeInstances(),
					config.gpuParticleMaxInstances())));
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"GPU Cap %d | Fallback %d",
					stats.capturedTotal(),
					stats.fallbackTotal())));
			var v2 = GpuParticleBackendServices.v2Status();
			// The backend, upload and timing lines appear only when the v2 status is available.
			// Without bottleneck timings, a single state line takes the place of the CPU/GPU line.
			if (v2.available()) {
				lines.add(Component.literal(String.format(
						Locale.ROOT,
						"Backend %s | Up %d | Draw %d",
						v2.activeBackend(),
						v2.uploadedInstances(),
						v2.drawCalls())));
				if (v2.bottleneck().available()) {
					lines.add(Component.literal(String.format(
							Locale.ROOT,
							"CPU/GPU %.1f/%.1fms | %s",
							v2.bottleneck().cpuFrameMillis(),
							v2.bottleneck().gpuFrameMillis(),
							v2.bottleneck().state())));
				} else {
					lines.add(Component.literal("Bottleneck " + v2.bottleneck().state()));
				}
			}
		}
		if (blockEntityOverlay) {
			// Skipped/protected counts for block entities, then for item frames, for example "BE
			// 12/3 | Frame 4/0".
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"BE %d/%d | Frame %d/%d",
					blockEntitiesSkipped,
					blockEntitiesProtected,
					itemFramesSkipped,
					itemFramesProtected)));
		}
		if (mobOverlay) {
			var mob = v2Bridge.mobStatus();
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"GPU Mob %s %d | Cap %d",
					mob.active() ? "ON" : "OFF",
					mob.activeInstances(),
					mob.capturedTotal())));
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"Mob fallback %d | Batch %d | Draw %d",
					mob.fallbackTotal(),
					mob.batches(),
					mob.drawCalls())));
			if (mob.lastDecision()
					== GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE) {
				lines.add(Component.literal("GPU Mob AUX textures unavailable"));
			}
		}
		if (chunkOverlay) {
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"Chunk %s | %s",
					v2Bridge.chunkSchedulerBackend(),
					v2Bridge.chunkSchedulerState())));
			lines.add(Component.literal(String.format(
					Locale.ROOT,
					"Queue %d | Up %d | Def %d | %.0fms",
					v2Bridge.chunkSchedulerQueueDepth(),
					v2Bridge.chunkSchedulerUploads(),
					v2Bridge.chunkSchedulerDeferred(),
					v2Bridge.chunkSchedulerOldestBacklogMillis())));
		}
		if (tuningOverlay) {
			// The bridge's tuning lines are appended as returned, after all other sections.
			lines.addAll(v2Bridge.chunkSchedulerTuningOverlayLines());
		}
		return lines;
	}

	/**
	 * Returns true only when the controller's decision says to cull. A null input, or rendering
	 * inside a contraption, never culls. With telemetry off, a disabled runtime or block entity
	 * budget returns at once. With telemetry on, the method goes on far enough to record a
	 * distance sample, then applies the same enable check before it decides.
	 */
	public static boolean shouldCullBlockEntity(BlockEntity blockEntity) {
		var runtime = GpuShiftClientRuntime.INSTANCE;
		var config = BlockEntityBudgetBetaServices.config();
		var telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
		if (blockEntity == null || ContraptionRenderContext.isInside() || (!telemetry
				&& (!runtime.effectiveConfig().enabled()
				|| !config.blockEntityBudgetEnabled()))) {
			return false;
		}
		// This check comes before the player lookup, so COMPAT_PROTECTED is recorded even when
		// there is no player.
		if (SABLE_COMPAT.protects(blockEntity.getLevel(), blockEntity.getBlockPos())) {
			recordBlockEntityDecision(BlockEntityBudgetDecision.COMPAT_PROTECTED);
			return false;
		}
		var minecraft = Minecraft.getInstance();
		var player = minecraft.player;
		if (player == null) {
			return false;
		}
		// Squared distance from the player's position to the centre of the block.
		var distanceSquared = blockEntity.getBlockPos().distToCenterSqr(player.position());
		if (telemetry) {
			// A sample counts as distant at 96 blocks or more, and comparing squares avoids a
			// square root: a block 100 away gives 10000, which is at least 9216.
			GpuV2UiServices.bridge().recordBlockEntityCandidate(distanceSquared >= 96.0D * 96.0D);
		}
		if (!runtime.effectiveConfig().enabled() || !config.blockEntityBudgetEnabled()) {
			return false;
		}
		// True only when the crosshair hit is a block hit at this same position.
		var targeted = minecraft.hitResult instanceof BlockHitResult hitResult
				&& hitResult.getBlockPos().equals(blockEntity.getBlockPos());
		// The registry key string and the class name are both passed so the controller can match
		// the type.
		var typeId = BlockEntityType.getKey(blockEntity.getType()).toString();
		var decision = BLOCK_ENTITY_BUDGET.decideBlockEntity(
				typeId,
				blockEntity.getClass().getName(),
				distanceSquared,
				targeted,
				config,
				runtime.budget(),
				runtime.effectiveConfig().profile(),
				runtime.compat().hasShaderStack(),
				GpuShiftClientServices.modPresence());
		recordBlockEntityDecision(decision);
		return decision.cull();
	}

	/**
	 * Same gating as shouldCullBlockEntity, but it uses the item frame budget flag and has no
	 * Sable check; the glow, custom name and framed map state go to the controller.
	 */
	public static boolean shouldCullItemFrame(ItemFrame itemFrame) {
		var runtime = GpuShiftClientRuntime.INSTANCE;
		var config = BlockEntityBudgetBetaServices.config();
		var telemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
		if (itemFrame == null || ContraptionRenderContext.isInside() || (!telemetry
				&& (!runtime.effectiveConfig().enabled()
				|| !config.itemFrameBudgetEnabled()))) {
			return false;
		}
		var minecraft = Minecraft.getInstance();
		var player = minecraft.player;
		if (player == null) {
			return false;
		}
		// Squared entity distance to the player, checked against the same 96-block telemetry
		// threshold.
		var distanceSquared = itemFrame.distanceToSqr(player);
		if (telemetry) {
			GpuV2UiServices.bridge().recordItemFrameCandidate(distanceSquared >= 96.0D * 96.0D);
		}
		if (!runtime.effectiveConfig().enabled() || !config.itemFrameBudgetEnabled()) {
			return false;
		}
		var decision = BLOCK_ENTITY_BUDGET.decideItemFrame(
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
	 * Reports enabled when either budget is on, together with the current counters and the last
	 * decision.
	 */
	public static BlockEntityBudgetStats blockEntityStats() {
		var config = BlockEntityBudgetBetaServices.config();
		return new BlockEntityBudgetStats(
				config.blockEntityBudgetEnabled()
						|| config.itemFrameBudgetEnabled(),
				blockEntitiesSkipped,
				blockEntitiesProtected,
				itemFramesSkipped,
				itemFramesProtected,
				lastBlockEntityDecision);
	}

	public static void resetBenchmarkDiagnostics() {
		blockEntitiesSkipped = 0;
		blockEntitiesProtected = 0;
		itemFramesSkipped = 0;
		itemFramesProtected = 0;
		lastBlockEntityDecision = BlockEntityBudgetDecision.DISABLED;
	}

	/**
	 * Frees GPU particle backend resources first, then asks the installed bridge to drop its
	 * transient resources.
	 */
	public static void clearParticles() {
		GpuParticleBackendServices.resetResources();
		GpuV2UiServices.bridge().resetTransientResources();
	}

	public static String displayName() {
		return "GpuShift";
	}

	/**
	 * The decision is always stored as the last one, but counting happens only when the block
	 * entity overlay is on or a benchmark is running. CULL_BLOCK_ENTITY counts as skipped. Any
	 * other decision counts as protected if protectedRender() is true, or during a benchmark if it
	 * is not DISABLED, because && binds tighter than ||.
	 */
	private static void recordBlockEntityDecision(BlockEntityBudgetDecision decision) {
		lastBlockEntityDecision = decision;
		if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()
				&& !GpuShiftClientRuntime.INSTANCE.benchmark().running()) {
			return;
		}
		if (decision == BlockEntityBudgetDecision.CULL_BLOCK_ENTITY) {
			blockEntitiesSkipped++;
		} else if (decision.protectedRender()
				|| GpuShiftClientRuntime.INSTANCE.benchmark().running()
				&& decision != BlockEntityBudgetDecision.DISABLED) {
			blockEntitiesProtected++;
		}
	}

	/**
	 * Mirrors recordBlockEntityDecision but counts CULL_ITEM_FRAME as skipped; it also reads the
	 * block entity overlay flag, since there is no separate item frame one.
	 */
	private static void recordItemFrameDecision(BlockEntityBudgetDecision decision) {
		lastBlockEntityDecision = decision;
		if (!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()
				&& !GpuShiftClientRuntime.INSTANCE.benchmark().running()) {
			return;
		}
		if (decision == BlockEntityBudgetDecision.CULL_ITEM_FRAME) {
			itemFramesSkipped++;
		} else if (decision.protectedRender()
				|| GpuShiftClientRuntime.INSTANCE.benchmark().running()
				&& decision != BlockEntityBudgetDecision.DISABLED) {
			itemFramesProtected++;
		}
	}
}
