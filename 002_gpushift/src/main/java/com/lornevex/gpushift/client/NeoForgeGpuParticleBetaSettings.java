/*
 * Backs three beta settings interfaces with the mod's stored configuration, so the particle-layer,
 * block-entity budget and UI code all read and write through GpuShiftConfig. Each read returns the
 * snapshot that GpuShiftConfig builds. Each setter writes one config value and then calls
 * GpuShiftConfig.save() before returning. Numeric inputs are clamped here, and a null mode is
 * replaced here, before anything is stored.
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

public final class NeoForgeGpuParticleBetaSettings
        implements GpuParticleBetaSettings, GpuShiftBetaUiSettings, BlockEntityBudgetBetaSettings {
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
        GpuShiftConfig.GPU_PARTICLE_LAYER_ENABLED.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setGpuParticleMode(GpuParticleMode mode) {
        // A null mode is stored as SAFE, so the stored value is never null.
        GpuShiftConfig.GPU_PARTICLE_MODE.set(mode == null ? GpuParticleMode.SAFE : mode);
        GpuShiftConfig.save();
    }

    @Override
    public void setGpuParticleMaxInstances(int maxInstances) {
        // Clamps to 256..65536. For example, 70000 is stored as 65536 and 0 is stored as 256, so
        // the beta screen's 1024 steps stop at these bounds.
        GpuShiftConfig.GPU_PARTICLE_MAX_INSTANCES.set(Math.max(256, Math.min(65536, maxInstances)));
        GpuShiftConfig.save();
    }

    @Override
    public void setGpuParticleDebugOverlay(boolean enabled) {
        GpuShiftConfig.GPU_PARTICLE_DEBUG_OVERLAY.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setBlockEntityBudgetEnabled(boolean enabled) {
        GpuShiftConfig.BLOCK_ENTITY_BUDGET_ENABLED.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setBlockEntityBudgetDistance(int distance) {
        // Clamps to the range that BlockEntityBudgetConfig declares, so an out-of-range slider or
        // caller value is pulled to the nearest bound.
        GpuShiftConfig.BLOCK_ENTITY_BUDGET_DISTANCE.set(Math.max(BlockEntityBudgetConfig.MIN_DISTANCE, Math.min(BlockEntityBudgetConfig.MAX_DISTANCE, distance)));
        GpuShiftConfig.save();
    }

    @Override
    public void setItemFrameBudgetEnabled(boolean enabled) {
        GpuShiftConfig.ITEM_FRAME_BUDGET_ENABLED.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setBlockEntityBudgetDebugOverlay(boolean enabled) {
        GpuShiftConfig.BLOCK_ENTITY_BUDGET_DEBUG_OVERLAY.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setUiBackgroundBlurEnabled(boolean enabled) {
        GpuShiftConfig.UI_BACKGROUND_BLUR_ENABLED.set(enabled);
        GpuShiftConfig.save();
    }

    @Override
    public void setUiMaxOpenWindows(int maxOpenWindows) {
        // Clamps to 1..6 windows. For example, 0 becomes 1 and 10 becomes 6.
        GpuShiftConfig.UI_MAX_OPEN_WINDOWS.set(Math.max(1, Math.min(6, maxOpenWindows)));
        GpuShiftConfig.save();
    }

    /**
     * Does a read-modify-write of the encoded position string. The stored text is parsed into a
     * map keyed by window id, the entry for id is added or replaced, and the whole map is encoded
     * back. Two windows saved one after the other both keep their entries, because each call
     * starts from the last stored string.
     */
    @Override
    public void setUiWindowPosition(String id, int x, int y) {
        Map<String, GpuShiftWindowPosition> positions = GpuShiftWindowPositionCodec.parse(GpuShiftConfig.UI_WINDOW_POSITIONS.get());
        positions.put(id, new GpuShiftWindowPosition(id, x, y));
        GpuShiftConfig.UI_WINDOW_POSITIONS.set(GpuShiftWindowPositionCodec.encode(positions));
        GpuShiftConfig.save();
    }
}
