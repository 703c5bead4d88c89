/*
 * Bundles the main config, the block-entity budget config and the GPU v2 config into one immutable
 * value that calibration trials switch between. Null parts are replaced with defaults on
 * construction. Each with method returns a new bundle that changes one area and rebuilds the rest
 * field by field through copyMain or copyGpu. neutral builds a baseline with the budgeting
 * features off, while keeping display and debug settings from the current bundle.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuParticleBackendMode;
import com.lornevex.gpushift.core.GpuV2BetaConfig;
import com.lornevex.gpushift.core.Profile;

public record CalibrationSettingsBundle(
        ConfigSnapshot main,
        BlockEntityBudgetConfig blockEntities,
        GpuV2BetaConfig gpuV2
) {
    /**
     * Because of this replacement every accessor is non-null, so the helpers and neutral(null) can
     * dereference any part without checks.
     */
    public CalibrationSettingsBundle {
        main = main == null ? ConfigSnapshot.defaults() : main;
        blockEntities = blockEntities == null ? BlockEntityBudgetConfig.defaults() : blockEntities;
        gpuV2 = gpuV2 == null ? GpuV2BetaConfig.defaults() : gpuV2;
    }

    /**
     * The neutral main config is enabled with BALANCED profile, adaptive off, particle scale 1.0,
     * entity distance 160, smart culling off and category budgeting on, and it keeps shader
     * assist. Block-entity and item-frame budgets are turned off but their distance and overlay
     * are kept. GPU particles are set to VANILLA and the mob layer is off, while its start
     * distance is kept.
     */
    public static CalibrationSettingsBundle neutral(CalibrationSettingsBundle current) {
        CalibrationSettingsBundle source = current == null ? new CalibrationSettingsBundle(null, null, null) : current;
        ConfigSnapshot neutralMain = copyMain(
                source.main,
                true,
                Profile.BALANCED,
                false,
                source.main.shaderAssistEnabled(),
                1.0D,
                160,
                false,
                true
        );
        BlockEntityBudgetConfig neutralBlocks = new BlockEntityBudgetConfig(
                false,
                source.blockEntities.blockEntityBudgetDistance(),
                false,
                source.blockEntities.blockEntityBudgetDebugOverlay()
        );
        GpuV2BetaConfig neutralGpu = copyGpu(
                source.gpuV2,
                GpuParticleBackendMode.VANILLA,
                false,
                source.gpuV2.gpuMobStartDistance()
        );
        return new CalibrationSettingsBundle(neutralMain, neutralBlocks, neutralGpu);
    }

    /**
     * Only the enabled flag changes; profile, adaptive mode and every tuning value are carried
     * over as they are.
     */
    public CalibrationSettingsBundle withEnabled(boolean enabled) {
        return new CalibrationSettingsBundle(
                copyMain(this.main, enabled, this.main.profile(), this.main.adaptiveMode(), this.main.shaderAssistEnabled(), this.main.particleBudgetScale(), this.main.entityCullDistance(), this.main.smartEntityCulling(), this.main.particleCategoryBudgeting()),
                this.blockEntities,
                this.gpuV2
        );
    }

    /**
     * Besides the scale, this forces enabled on, BALANCED profile, adaptive off and category
     * budgeting on, so the profile can disagree with the new scale until normalizedProfile is
     * applied.
     */
    public CalibrationSettingsBundle withParticleScale(double scale) {
        return new CalibrationSettingsBundle(
                copyMain(this.main, true, Profile.BALANCED, false, this.main.shaderAssistEnabled(), scale, this.main.entityCullDistance(), this.main.smartEntityCulling(), true),
                this.blockEntities,
                this.gpuV2
        );
    }

    /**
     * Besides the distance, this forces enabled on, BALANCED profile, adaptive off and smart
     * entity culling on, while keeping category budgeting.
     */
    public CalibrationSettingsBundle withEntityDistance(int distance) {
        return new CalibrationSettingsBundle(
                copyMain(this.main, true, Profile.BALANCED, false, this.main.shaderAssistEnabled(), this.main.particleBudgetScale(), distance, true, this.main.particleCategoryBudgeting()),
                this.blockEntities,
                this.gpuV2
        );
    }

    /**
     * The item-frame flag and the debug overlay are kept from the current block-entity config.
     */
    public CalibrationSettingsBundle withBlockEntities(boolean enabled, int distance) {
        return new CalibrationSettingsBundle(
                this.main,
                new BlockEntityBudgetConfig(
                        enabled,
                        distance,
                        this.blockEntities.itemFrameBudgetEnabled(),
                        this.blockEntities.blockEntityBudgetDebugOverlay()
                ),
                this.gpuV2
        );
    }

    /**
     * Only the item-frame flag changes; the block-entity budget flag, its distance and the overlay
     * are kept.
     */
    public CalibrationSettingsBundle withItemFrames(boolean enabled) {
        return new CalibrationSettingsBundle(
                this.main,
                new BlockEntityBudgetConfig(
                        this.blockEntities.blockEntityBudgetEnabled(),
                        this.blockEntities.blockEntityBudgetDistance(),
                        enabled,
                        this.blockEntities.blockEntityBudgetDebugOverlay()
                ),
                this.gpuV2
        );
    }

    /**
     * Only the particle backend changes; mob layer state and start distance are carried over.
     */
    public CalibrationSettingsBundle withGpuParticles(GpuParticleBackendMode backend) {
        return new CalibrationSettingsBundle(
                this.main,
                this.blockEntities,
                copyGpu(this.gpuV2, backend, this.gpuV2.gpuMobLayerEnabled(), this.gpuV2.gpuMobStartDistance())
        );
    }

    /**
     * The particle backend is kept; the bottleneck detector, mob mode, instance cap and overlay
     * come through copyGpu.
     */
    public CalibrationSettingsBundle withGpuMobs(boolean enabled, int distance) {
        return new CalibrationSettingsBundle(
                this.main,
                this.blockEntities,
                copyGpu(this.gpuV2, this.gpuV2.backend(), enabled, distance)
        );
    }

    /**
     * Enables the mod and derives the profile from the current scale and distance rather than
     * keeping the stored profile.
     */
    public CalibrationSettingsBundle withAdaptive(boolean enabled) {
        return new CalibrationSettingsBundle(
                copyMain(this.main, true, profileFor(this.main), enabled, this.main.shaderAssistEnabled(), this.main.particleBudgetScale(), this.main.entityCullDistance(), this.main.smartEntityCulling(), this.main.particleCategoryBudgeting()),
                this.blockEntities,
                this.gpuV2
        );
    }

    /**
     * Only the profile is recomputed from scale and distance; the enabled flag and adaptive mode
     * stay as stored.
     */
    public CalibrationSettingsBundle normalizedProfile() {
        Profile profile = profileFor(this.main);
        return new CalibrationSettingsBundle(
                copyMain(this.main, this.main.enabled(), profile, this.main.adaptiveMode(), this.main.shaderAssistEnabled(), this.main.particleBudgetScale(), this.main.entityCullDistance(), this.main.smartEntityCulling(), this.main.particleCategoryBudgeting()),
                this.blockEntities,
                this.gpuV2
        );
    }

    /**
     * Both bounds are inclusive: scale 0.85 with distance 128 gives QUALITY, scale 0.9 with
     * distance 120 gives BALANCED.
     */
    private static Profile profileFor(ConfigSnapshot config) {
        return config.particleBudgetScale() >= 0.85D && config.entityCullDistance() >= 128
                ? Profile.QUALITY
                : Profile.BALANCED;
    }

    /**
     * Overlay, compat mode, quick-setup flag, options-page flag and governor debug counters always
     * come from base. Arguments are positional and match the ConfigSnapshot constructor order, so
     * callers must keep the boolean arguments in that order.
     */
    private static ConfigSnapshot copyMain(
            ConfigSnapshot base,
            boolean enabled,
            Profile profile,
            boolean adaptive,
            boolean shaderAssist,
            double particleScale,
            int entityDistance,
            boolean smartEntity,
            boolean particleBudgeting
    ) {
        return new ConfigSnapshot(
                enabled,
                profile,
                base.overlayEnabled(),
                adaptive,
                base.compatMode(),
                shaderAssist,
                particleScale,
                entityDistance,
                base.quickSetupShown(),
                base.sodiumOptionsPageEnabled(),
                smartEntity,
                particleBudgeting,
                base.governorDebugCounters()
        );
    }

    /**
     * The bottleneck detector, mob mode, max instances and mob debug overlay always come from
     * base.
     */
    private static GpuV2BetaConfig copyGpu(
            GpuV2BetaConfig base,
            GpuParticleBackendMode backend,
            boolean gpuMobs,
            int gpuMobDistance
    ) {
        return new GpuV2BetaConfig(
                backend,
                base.bottleneckDetectorEnabled(),
                gpuMobs,
                base.gpuMobMode(),
                gpuMobDistance,
                base.gpuMobMaxInstances(),
                base.gpuMobDebugOverlay()
        );
    }
}
