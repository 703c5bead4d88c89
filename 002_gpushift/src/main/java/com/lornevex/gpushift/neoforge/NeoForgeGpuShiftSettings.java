/*
 * Backs the settings interface with GpuShiftConfig. Snapshots are read from it, and each setter
 * writes directly into its matching config value. Writing to disk is a separate step through
 * save(), so callers changing several values can save once afterwards. Two setters clamp their
 * input before storing it; the rest pass it through unchanged.
 */
package com.lornevex.gpushift.neoforge;

import com.lornevex.gpushift.config.GpuShiftConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.Profile;

public final class NeoForgeGpuShiftSettings implements GpuShiftSettings {
	@Override
	public ConfigSnapshot snapshot() {
		return GpuShiftConfig.snapshot();
	}

	@Override
	public void setEnabled(boolean enabled) {
		GpuShiftConfig.ENABLED.set(enabled);
	}

	@Override
	public void setProfile(Profile profile) {
		GpuShiftConfig.PROFILE.set(profile);
	}

	@Override
	public void setOverlayEnabled(boolean enabled) {
		GpuShiftConfig.OVERLAY_ENABLED.set(enabled);
	}

	@Override
	public void setAdaptiveMode(boolean enabled) {
		GpuShiftConfig.ADAPTIVE_MODE.set(enabled);
	}

	@Override
	public void setCompatMode(CompatMode compatMode) {
		GpuShiftConfig.COMPAT_MODE.set(compatMode);
	}

	@Override
	public void setShaderAssistEnabled(boolean enabled) {
		GpuShiftConfig.SHADER_ASSIST_ENABLED.set(enabled);
	}

	@Override
	public void setParticleBudgetScale(double scale) {
		// Clamps into 0 to 1, so 1.5 is stored as 1.0 and -0.2 as 0.0.
		GpuShiftConfig.PARTICLE_BUDGET_SCALE.set(Math.max(0.0D, Math.min(1.0D, scale)));
	}

	@Override
	public void setEntityCullDistance(int distance) {
		// Clamps into 16 to 512, so 8 is stored as 16 and 1000 as 512.
		GpuShiftConfig.ENTITY_CULL_DISTANCE.set(Math.max(16, Math.min(512, distance)));
	}

	@Override
	public void setSodiumOptionsPageEnabled(boolean enabled) {
		GpuShiftConfig.SODIUM_OPTIONS_PAGE_ENABLED.set(enabled);
	}

	@Override
	public void setSmartEntityCulling(boolean enabled) {
		GpuShiftConfig.SMART_ENTITY_CULLING.set(enabled);
	}

	@Override
	public void setParticleCategoryBudgeting(boolean enabled) {
		GpuShiftConfig.PARTICLE_CATEGORY_BUDGETING.set(enabled);
	}

	@Override
	public void setGovernorDebugCounters(boolean enabled) {
		GpuShiftConfig.GOVERNOR_DEBUG_COUNTERS.set(enabled);
	}

	@Override
	public void toggleOverlay() {
		// Toggling is left to GpuShiftConfig, which reads and flips the stored overlay flag
		// itself.
		GpuShiftConfig.toggleOverlay();
	}

	@Override
	public void markQuickSetupShown() {
		GpuShiftConfig.markQuickSetupShown();
	}

	@Override
	public void save() {
		GpuShiftConfig.save();
	}
}
