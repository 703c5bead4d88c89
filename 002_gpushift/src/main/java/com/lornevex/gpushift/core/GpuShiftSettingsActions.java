/*
 * Applies bulk changes to a GpuShiftSettings. One action copies the default ConfigSnapshot into it
 * and the other copies an auto-tune recommendation. Each calls every setter first and then save
 * once, so persistence sees the finished state.
 */
package com.lornevex.gpushift.core;

public final class GpuShiftSettingsActions {
	private GpuShiftSettingsActions() {
	}

	/**
	 * Only the user-facing options are reset; quickSetupShown and the options-page flag keep their
	 * values, so a reset does not bring quick setup back. There is no null guard, so a null
	 * settings throws.
	 */
	public static void resetToDefaults(GpuShiftSettings settings) {
		ConfigSnapshot defaults = ConfigSnapshot.defaults();
		settings.setEnabled(defaults.enabled());
		settings.setProfile(defaults.profile());
		settings.setOverlayEnabled(defaults.overlayEnabled());
		settings.setAdaptiveMode(defaults.adaptiveMode());
		settings.setCompatMode(defaults.compatMode());
		settings.setShaderAssistEnabled(defaults.shaderAssistEnabled());
		settings.setParticleBudgetScale(defaults.particleBudgetScale());
		settings.setEntityCullDistance(defaults.entityCullDistance());
		settings.setSmartEntityCulling(defaults.smartEntityCulling());
		settings.setParticleCategoryBudgeting(defaults.particleCategoryBudgeting());
		settings.setGovernorDebugCounters(defaults.governorDebugCounters());
		settings.save();
	}

	/**
	 * A null settings or recommendation makes this a no-op. Overlay, adaptive, compat and the
	 * culling and budgeting flags keep their current values, and debug counters are always
	 * switched off.
	 */
	public static void applyAutoTuneRecommendation(GpuShiftSettings settings, AutoTuneRecommendation recommendation) {
		if (settings == null || recommendation == null) {
			return;
		}
		settings.setEnabled(recommendation.enabled());
		settings.setProfile(recommendation.profile());
		settings.setShaderAssistEnabled(recommendation.shaderAssistEnabled());
		settings.setParticleBudgetScale(recommendation.particleBudgetScale());
		settings.setEntityCullDistance(recommendation.entityCullDistance());
		settings.setGovernorDebugCounters(false);
		settings.save();
	}
}
