/*
 * Implements GpuShiftSettings for NeoForge by delegating every call to the static values in
 * GpuShiftConfig and keeping no state of its own. Reads go through GpuShiftConfig.snapshot, and
 * each setter wraps its write in GpuShiftConfig.mutateIfLoaded, so whether a write before loading
 * has any effect is decided there.
 */
package com.lornevex.gpushift.neoforge;

import com.lornevex.gpushift.config.GpuShiftConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.Profile;

public final class NeoForgeGpuShiftSettings implements GpuShiftSettings {
    /**
     * Returns whatever GpuShiftConfig.snapshot builds, so callers see values as of this call
     * rather than a live view held by this class.
     */
    @Override
    public ConfigSnapshot snapshot() {
        return GpuShiftConfig.snapshot();
    }

    @Override
    public void setEnabled(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.ENABLED.set(enabled));
    }

    @Override
    public void setProfile(Profile profile) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.PROFILE.set(profile));
    }

    @Override
    public void setOverlayEnabled(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.OVERLAY_ENABLED.set(enabled));
    }

    @Override
    public void setAdaptiveMode(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.ADAPTIVE_MODE.set(enabled));
    }

    @Override
    public void setCompatMode(CompatMode compatMode) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.COMPAT_MODE.set(compatMode));
    }

    @Override
    public void setShaderAssistEnabled(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.SHADER_ASSIST_ENABLED.set(enabled));
    }

    @Override
    public void setParticleBudgetScale(double scale) {
        // Clamps the scale to 0.0 to 1.0 before storing it, so 1.5 is stored as 1.0, -0.2 as 0.0
        // and 0.4 as is; a NaN argument passes through both Math calls unchanged.
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.PARTICLE_BUDGET_SCALE.set(Math.max(0.0, Math.min(1.0, scale))));
    }

    @Override
    public void setEntityCullDistance(int distance) {
        // Clamps the distance to 16 to 512 inclusive, so 8 is stored as 16, 1000 as 512 and 64 as
        // is.
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.ENTITY_CULL_DISTANCE.set(Math.max(16, Math.min(512, distance))));
    }

    @Override
    public void setSodiumOptionsPageEnabled(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.SODIUM_OPTIONS_PAGE_ENABLED.set(enabled));
    }

    @Override
    public void setSmartEntityCulling(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.SMART_ENTITY_CULLING.set(enabled));
    }

    @Override
    public void setParticleCategoryBudgeting(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.PARTICLE_CATEGORY_BUDGETING.set(enabled));
    }

    @Override
    public void setGovernorDebugCounters(boolean enabled) {
        GpuShiftConfig.mutateIfLoaded(() -> GpuShiftConfig.GOVERNOR_DEBUG_COUNTERS.set(enabled));
    }

    /**
     * Unlike the setters, this and markQuickSetupShown call GpuShiftConfig directly without the
     * mutateIfLoaded wrapper.
     */
    @Override
    public void toggleOverlay() {
        GpuShiftConfig.toggleOverlay();
    }

    @Override
    public void markQuickSetupShown() {
        GpuShiftConfig.markQuickSetupShown();
    }

    /**
     * The setters only change config values; writing them out is left to GpuShiftConfig.save,
     * which this calls.
     */
    @Override
    public void save() {
        GpuShiftConfig.save();
    }
}
