/*
 * Adapts the particle, block-entity budget and UI settings interfaces onto GpuShiftConfig. Reads
 * return config snapshots built by GpuShiftConfig. Every write runs inside a lambda passed to
 * GpuShiftConfig.mutateAndSave, and numeric inputs are clamped and null inputs replaced before the
 * value is set.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.client.beta.BlockEntityBudgetBetaSettings;
import com.lornevex.gpushift.client.beta.GpuParticleBetaSettings;
import com.lornevex.gpushift.client.beta.GpuShiftBetaUiSettings;
import com.lornevex.gpushift.config.GpuShiftConfig;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleMode;
import com.lornevex.gpushift.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.core.GpuShiftWindowPosition;
import com.lornevex.gpushift.core.GpuShiftWindowPositionCodec;

import java.util.Map;

public final class NeoForgeGpuParticleBetaSettings implements GpuParticleBetaSettings, GpuShiftBetaUiSettings, BlockEntityBudgetBetaSettings {

	@Override
	public GpuParticleLayerConfig gpuParticleConfig() {
		return GpuShiftConfig.gpuParticleConfig();
	}

	@Override
	public GpuShiftBetaUiConfig uiConfig() {
		return GpuShiftConfig.uiConfig();
	}

	@Override
	public BlockEntityBudgetConfig blockEntityBudgetConfig() {
		return GpuShiftConfig.blockEntityBudgetConfig();
	}

	@Override
	public void setGpuParticleLayerEnabled(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.GPU_PARTICLE_LAYER_ENABLED.set(enabled)
		);
	}

	@Override
	public void setGpuParticleMode(GpuParticleMode mode) {
		// A null mode is stored as SAFE, so the config entry never receives null.
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.GPU_PARTICLE_MODE.set(mode == null ? GpuParticleMode.SAFE : mode)
		);
	}

	@Override
	public void setGpuParticleMaxInstances(int maxInstances) {
		// Clamps to the range 256..65536 inclusive, e.g. 100 becomes 256, 100000 becomes 65536,
		// and 4096 is stored unchanged.
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.GPU_PARTICLE_MAX_INSTANCES.set(Math.max(256, Math.min(65536, maxInstances)))
		);
	}

	@Override
	public void setGpuParticleDebugOverlay(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.GPU_PARTICLE_DEBUG_OVERLAY.set(enabled)
		);
	}

	@Override
	public void setBlockEntityBudgetEnabled(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_ENABLED.set(enabled)
		);
	}

	@Override
	public void setBlockEntityBudgetDistance(int distance) {
		// Clamps to the BlockEntityBudgetConfig MIN_DISTANCE..MAX_DISTANCE range, the same bounds
		// the core config type declares.
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_DISTANCE.set(Math.max(BlockEntityBudgetConfig.MIN_DISTANCE, Math.min(BlockEntityBudgetConfig.MAX_DISTANCE, distance)))
		);
	}

	@Override
	public void setItemFrameBudgetEnabled(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.ITEM_FRAME_BUDGET_ENABLED.set(enabled)
		);
	}

	@Override
	public void setBlockEntityBudgetDebugOverlay(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_DEBUG_OVERLAY.set(enabled)
		);
	}

	/**
	 * Overrides the interface default, which calls the four setters one by one, so that all four
	 * fields are written inside a single mutateAndSave lambda instead of four; a null config
	 * writes the defaults.
	 */
	@Override
	public void applyBlockEntityBudgetConfig(BlockEntityBudgetConfig config) {
		BlockEntityBudgetConfig normalized = config == null ? BlockEntityBudgetConfig.defaults() : config;
		GpuShiftConfig.mutateAndSave(() -> {
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_ENABLED.set(normalized.blockEntityBudgetEnabled());
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_DISTANCE.set(normalized.blockEntityBudgetDistance());
			GpuShiftConfig.ITEM_FRAME_BUDGET_ENABLED.set(normalized.itemFrameBudgetEnabled());
			GpuShiftConfig.BLOCK_ENTITY_BUDGET_DEBUG_OVERLAY.set(normalized.blockEntityBudgetDebugOverlay());
		});
	}

	@Override
	public void setUiBackgroundBlurEnabled(boolean enabled) {
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.UI_BACKGROUND_BLUR_ENABLED.set(enabled)
		);
	}

	@Override
	public void setUiMaxOpenWindows(int maxOpenWindows) {
		// Clamps the window count to 1..6, e.g. 0 becomes 1 and 9 becomes 6.
		GpuShiftConfig.mutateAndSave(() ->
			GpuShiftConfig.UI_MAX_OPEN_WINDOWS.set(Math.max(1, Math.min(6, maxOpenWindows)))
		);
	}

	@Override
	public void setUiWindowPosition(String id, int x, int y) {
		// Window positions live in a single encoded string, so a change is a read-modify-write:
		// parse every entry, replace the one for this id, then encode and store the whole map
		// again.
		GpuShiftConfig.mutateAndSave(() -> {
			Map<String, GpuShiftWindowPosition> positions =
				GpuShiftWindowPositionCodec.parse(GpuShiftConfig.UI_WINDOW_POSITIONS.get());
			// Map.put replaces any earlier entry for the same id, so each id keeps exactly one
			// position.
			positions.put(id, new GpuShiftWindowPosition(id, x, y));
			GpuShiftConfig.UI_WINDOW_POSITIONS.set(GpuShiftWindowPositionCodec.encode(positions));
		});
	}

	@Override
	public void setUiWindowBounds(String id, int x, int y, int width, int height) {
		GpuShiftConfig.mutateAndSave(() -> {
			Map<String, GpuShiftWindowPosition> positions =
				GpuShiftWindowPositionCodec.parse(GpuShiftConfig.UI_WINDOW_POSITIONS.get());
			// Same read-modify-write as setUiWindowPosition, but the stored entry also carries
			// width and height and replaces a position-only entry for this id.
			positions.put(id, new GpuShiftWindowPosition(id, x, y, width, height));
			GpuShiftConfig.UI_WINDOW_POSITIONS.set(GpuShiftWindowPositionCodec.encode(positions));
		});
	}
}
