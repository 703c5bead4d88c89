/*
 * A mutable settings store. snapshot() reads the current values as a ConfigSnapshot, and each
 * setter changes one value. The actions in this package call a run of setters and then save()
 * once.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public interface GpuShiftSettings {
    ConfigSnapshot snapshot();

    void setEnabled(boolean enabled);

    void setProfile(Profile profile);

    void setOverlayEnabled(boolean overlayEnabled);

    void setAdaptiveMode(boolean adaptiveMode);

    void setCompatMode(CompatMode compatMode);

    void setShaderAssistEnabled(boolean shaderAssistEnabled);

    void setParticleBudgetScale(double particleBudgetScale);

    void setEntityCullDistance(int entityCullDistance);

    void setSodiumOptionsPageEnabled(boolean sodiumOptionsPageEnabled);

    void setSmartEntityCulling(boolean smartEntityCulling);

    void setParticleCategoryBudgeting(boolean particleCategoryBudgeting);

    void setGovernorDebugCounters(boolean governorDebugCounters);

    void toggleOverlay();

    void markQuickSetupShown();

    void save();
}
