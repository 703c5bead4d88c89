/*
 * In-memory GpuShiftSettings that holds one ConfigSnapshot. Each setter rebuilds the whole
 * snapshot through update, copying every other field from the current one, so snapshot() always
 * returns a complete, consistent value. The plain setters never persist. Only toggleOverlay and
 * markQuickSetupShown call save, which does nothing here but is public and overridable, while
 * update is final.
 */
package com.lornevex.gpushift.core;

public class MutableGpuShiftSettings implements GpuShiftSettings {
	/**
	 * Replaced wholesale by update rather than changed field by field; a snapshot handed out
	 * earlier keeps the values it had then.
	 */
	private ConfigSnapshot snapshot;

	/**
	 * A null argument falls back to the defaults, so snapshot is never null after construction.
	 */
	public MutableGpuShiftSettings(ConfigSnapshot snapshot) {
		this.snapshot = snapshot == null ? ConfigSnapshot.defaults() : snapshot;
	}

	@Override
	public ConfigSnapshot snapshot() {
		return this.snapshot;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Every argument is positional and must follow update's parameter order exactly. Swapping
		// two booleans still compiles but silently moves a value into the wrong setting.
		this.update(
			enabled,
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setProfile(Profile profile) {
		// The profile is passed through as given, including null; no check happens here.
		this.update(
			this.snapshot.enabled(),
			profile,
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setOverlayEnabled(boolean enabled) {
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			enabled,
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setAdaptiveMode(boolean enabled) {
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			enabled,
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setCompatMode(CompatMode compatMode) {
		// The compat mode is stored as given; the performance controller reads its detected mode
		// from a separate DetectedCompat, not from this value.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			compatMode,
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setShaderAssistEnabled(boolean enabled) {
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			enabled,
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setParticleBudgetScale(double scale) {
		// The scale is stored without clamping. The performance controller treats 1.0 or more as
		// budgeting off and keeps any lower value as a fraction.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			scale,
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setEntityCullDistance(int distance) {
		// The distance is stored without range checks; the performance controller later raises or
		// lowers it by profile.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			distance,
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setSodiumOptionsPageEnabled(boolean enabled) {
		// This flag is the tenth argument, just after quickSetupShown, which is copied through
		// unchanged.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			enabled,
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setSmartEntityCulling(boolean enabled) {
		// The eleventh argument; everything else is copied from the current snapshot.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			enabled,
			this.snapshot.particleCategoryBudgeting(),
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setParticleCategoryBudgeting(boolean enabled) {
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			enabled,
			this.snapshot.governorDebugCounters()
		);
	}

	@Override
	public void setGovernorDebugCounters(boolean enabled) {
		// The last argument; the auto-tune helper sets this to false on every recommendation.
		this.update(
			this.snapshot.enabled(),
			this.snapshot.profile(),
			this.snapshot.overlayEnabled(),
			this.snapshot.adaptiveMode(),
			this.snapshot.compatMode(),
			this.snapshot.shaderAssistEnabled(),
			this.snapshot.particleBudgetScale(),
			this.snapshot.entityCullDistance(),
			this.snapshot.quickSetupShown(),
			this.snapshot.sodiumOptionsPageEnabled(),
			this.snapshot.smartEntityCulling(),
			this.snapshot.particleCategoryBudgeting(),
			enabled
		);
	}

	@Override
	public void toggleOverlay() {
		// Unlike the plain setters, the flip is persisted at once through save.
		this.setOverlayEnabled(!this.snapshot.overlayEnabled());
		this.save();
	}

	@Override
	public void markQuickSetupShown() {
		// No setter exists for this flag, so it only moves from false to true here. The guard
		// skips both the rebuild and the save when it is already set, so repeated calls write
		// nothing.
		if (!this.snapshot.quickSetupShown()) {
			this.update(
				this.snapshot.enabled(),
				this.snapshot.profile(),
				this.snapshot.overlayEnabled(),
				this.snapshot.adaptiveMode(),
				this.snapshot.compatMode(),
				this.snapshot.shaderAssistEnabled(),
				this.snapshot.particleBudgetScale(),
				this.snapshot.entityCullDistance(),
				true,
				this.snapshot.sodiumOptionsPageEnabled(),
				this.snapshot.smartEntityCulling(),
				this.snapshot.particleCategoryBudgeting(),
				this.snapshot.governorDebugCounters()
			);
			this.save();
		}
	}

	@Override
	public void save() {
	}

	/**
	 * The only place the snapshot changes. It is final, so subclasses cannot bypass it, and its
	 * thirteen parameters follow ConfigSnapshot's constructor order.
	 */
	protected final void update(
		boolean enabled,
		Profile profile,
		boolean overlayEnabled,
		boolean adaptiveMode,
		CompatMode compatMode,
		boolean shaderAssistEnabled,
		double particleBudgetScale,
		int entityCullDistance,
		boolean quickSetupShown,
		boolean sodiumOptionsPageEnabled,
		boolean smartEntityCulling,
		boolean particleCategoryBudgeting,
		boolean governorDebugCounters
	) {
		this.snapshot = new ConfigSnapshot(
			enabled,
			profile,
			overlayEnabled,
			adaptiveMode,
			compatMode,
			shaderAssistEnabled,
			particleBudgetScale,
			entityCullDistance,
			quickSetupShown,
			sodiumOptionsPageEnabled,
			smartEntityCulling,
			particleCategoryBudgeting,
			governorDebugCounters
		);
	}
}
