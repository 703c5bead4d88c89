/*
 * Implements the core settings interface over GpuShiftConfig for Forge. snapshot reads through
 * GpuShiftConfig.snapshot, and each setter stores one config value inside a
 * GpuShiftConfig.mutateAndSave lambda, after clamping numbers to fixed ranges or replacing a null
 * enum with a default. toggleOverlay, markQuickSetupShown and save call GpuShiftConfig directly,
 * without the mutateAndSave wrapper.
 */
package com.lornevex.gpushift.forge;

import com.lornevex.gpushift.config.GpuShiftConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.Profile;

public final class ForgeGpuShiftSettings implements GpuShiftSettings {
    @Override
    public ConfigSnapshot snapshot() {
        return GpuShiftConfig.snapshot();
    }

    @Override
    public void setEnabled(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.ENABLED.set(enabled));
    }

    @Override
    public void setProfile(Profile profile) {
        // A null profile is stored as BALANCED.
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.PROFILE.set(profile == null ? Profile.BALANCED : profile));
    }

    @Override
    public void setOverlayEnabled(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.OVERLAY_ENABLED.set(enabled));
    }

    @Override
    public void setAdaptiveMode(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.ADAPTIVE_MODE.set(enabled));
    }

    @Override
    public void setCompatMode(CompatMode compatMode) {
        // A null compat mode is stored as AUTO.
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.COMPAT_MODE.set(compatMode == null ? CompatMode.AUTO : compatMode));
    }

    @Override
    public void setShaderAssistEnabled(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.SHADER_ASSIST_ENABLED.set(enabled));
    }

    @Override
    public void setParticleBudgetScale(double scale) {
        // Clamps to 0.0..1.0: 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.5 is kept.
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.PARTICLE_BUDGET_SCALE.set(Math.max(0.0, Math.min(1.0, scale))));
    }

    @Override
    public void setEntityCullDistance(int distance) {
        // Clamps to 16..512: 8 becomes 16, 1000 becomes 512.
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.ENTITY_CULL_DISTANCE.set(Math.max(16, Math.min(512, distance))));
    }

    @Override
    public void setSodiumOptionsPageEnabled(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.SODIUM_OPTIONS_PAGE_ENABLED.set(enabled));
    }

    @Override
    public void setSmartEntityCulling(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.SMART_ENTITY_CULLING.set(enabled));
    }

    @Override
    public void setParticleCategoryBudgeting(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.PARTICLE_CATEGORY_BUDGETING.set(enabled));
    }

    @Override
    public void setGovernorDebugCounters(boolean enabled) {
        GpuShiftConfig.mutateAndSave(() -> GpuShiftConfig.GOVERNOR_DEBUG_COUNTERS.set(enabled));
    }

    @Override
    public void toggleOverlay() {
        // Delegates straight to GpuShiftConfig.toggleOverlay instead of reading and writing
        // OVERLAY_ENABLED through mutateAndSave here.
        GpuShiftConfig.toggleOverlay();
    }

    @Override
    public void markQuickSetupShown() {
        // Marked through GpuShiftConfig's own method; no value is passed in.
        GpuShiftConfig.markQuickSetupShown();
    }

    @Override
    public void save() {
        // Calls GpuShiftConfig.save directly, with no value change wrapped around it.
        GpuShiftConfig.save();
    }
}
