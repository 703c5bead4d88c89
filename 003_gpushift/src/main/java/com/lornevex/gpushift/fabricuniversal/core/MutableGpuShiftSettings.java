/*
 * Keeps the current settings as one ConfigSnapshot and changes a field by building a whole new
 * snapshot through update, copying the other twelve values from the current one. The plain setters
 * only replace the snapshot; toggleOverlay and markQuickSetupShown also call save, which does
 * nothing here but can be overridden by a subclass. A null starting snapshot is replaced with
 * ConfigSnapshot.defaults().
 */
package com.lornevex.gpushift.fabricuniversal.core;

public class MutableGpuShiftSettings implements GpuShiftSettings {
	/**
	 * Replaced by update rather than edited, so a reference returned earlier by snapshot() keeps
	 * pointing at the older object.
	 */
	private ConfigSnapshot snapshot;

	public MutableGpuShiftSettings(ConfigSnapshot snapshot) {
		this.snapshot = snapshot == null ? ConfigSnapshot.defaults() : snapshot;
	}

	@Override
	public ConfigSnapshot snapshot() {
		return this.snapshot;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Each setter passes the current value for every field except its own. Many arguments are
		// booleans, so the position in the call is what picks the field: enabled is first and
		// governorDebugCounters is last.
		this.update(enabled, this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setProfile(Profile profile) {
		// The profile is passed on as given, null included; this class adds no default for it.
		this.update(this.snapshot.enabled(), profile, this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setOverlayEnabled(boolean overlayEnabled) {
		this.update(this.snapshot.enabled(), this.snapshot.profile(), overlayEnabled, this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setAdaptiveMode(boolean adaptiveMode) {
		// adaptiveMode is the fourth argument, just after overlayEnabled; both are booleans, so
		// only their order keeps them apart.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), adaptiveMode, this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setCompatMode(CompatMode compatMode) {
		// As with the profile, compatMode is forwarded without a null check in this class.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), compatMode, this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setShaderAssistEnabled(boolean shaderAssistEnabled) {
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), shaderAssistEnabled, this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setParticleBudgetScale(double particleBudgetScale) {
		// The scale is forwarded unclamped by this class.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), particleBudgetScale, this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setEntityCullDistance(int entityCullDistance) {
		// The cull distance is likewise forwarded unchanged, negative values included.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), entityCullDistance, this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setSodiumOptionsPageEnabled(boolean sodiumOptionsPageEnabled) {
		// sodiumOptionsPageEnabled comes right after quickSetupShown, which is carried over
		// unchanged here.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), sodiumOptionsPageEnabled, this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setSmartEntityCulling(boolean smartEntityCulling) {
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), smartEntityCulling, this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
	}

	@Override
	public void setParticleCategoryBudgeting(boolean particleCategoryBudgeting) {
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), particleCategoryBudgeting, this.snapshot.governorDebugCounters());
	}

	@Override
	public void setGovernorDebugCounters(boolean governorDebugCounters) {
		// governorDebugCounters is the last argument, matching the last parameter of update.
		this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), this.snapshot.quickSetupShown(), this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), governorDebugCounters);
	}

	@Override
	public void toggleOverlay() {
		// Flips the overlay through the setter and then saves, so a toggle is persisted at once
		// when save is overridden; the plain setters leave saving to the caller.
		this.setOverlayEnabled(!this.snapshot.overlayEnabled());
		this.save();
	}

	@Override
	public void markQuickSetupShown() {
		// Only the first call changes the snapshot and saves; later calls find quickSetupShown
		// already true and do nothing, so repeated calls cost no save.
		if (!this.snapshot.quickSetupShown()) {
			// In this class this is the only path that changes quickSetupShown, and it only ever
			// sets it to true.
			this.update(this.snapshot.enabled(), this.snapshot.profile(), this.snapshot.overlayEnabled(), this.snapshot.adaptiveMode(), this.snapshot.compatMode(), this.snapshot.shaderAssistEnabled(), this.snapshot.particleBudgetScale(), this.snapshot.entityCullDistance(), true, this.snapshot.sodiumOptionsPageEnabled(), this.snapshot.smartEntityCulling(), this.snapshot.particleCategoryBudgeting(), this.snapshot.governorDebugCounters());
			this.save();
		}
	}

	/**
	 * Does nothing in this class, so toggleOverlay and markQuickSetupShown change only memory
	 * unless a subclass overrides save.
	 */
	@Override
	public void save() {
	}

	/**
	 * Arguments must follow ConfigSnapshot's constructor order exactly; swapping two booleans
	 * would still compile but store the values in the wrong fields. Because the method is final,
	 * subclasses can call it but cannot change how the snapshot is rebuilt.
	 */
	protected final void update(boolean enabled, Profile profile, boolean overlayEnabled, boolean adaptiveMode, CompatMode compatMode, boolean shaderAssistEnabled, double particleBudgetScale, int entityCullDistance, boolean quickSetupShown, boolean sodiumOptionsPageEnabled, boolean smartEntityCulling, boolean particleCategoryBudgeting, boolean governorDebugCounters) {
		this.snapshot = new ConfigSnapshot(enabled, profile, overlayEnabled, adaptiveMode, compatMode, shaderAssistEnabled, particleBudgetScale, entityCullDistance, quickSetupShown, sodiumOptionsPageEnabled, smartEntityCulling, particleCategoryBudgeting, governorDebugCounters);
	}
}
