/*
 * Holds one full candidate configuration: the main settings, the block-entity budget settings and
 * the GPU settings. The with methods return a new bundle that changes a few fields through
 * copyMain or copyGpu, which copy every other field from the source. neutral builds the starting
 * bundle: the mod is enabled at BALANCED with adaptive mode off, both block-entity budgets are
 * off, GPU mobs are off and particles use the vanilla backend.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleBackendMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.core.Profile;

/** Complete mod configuration tested as one candidate. */
public record CalibrationSettingsBundle(
        ConfigSnapshot main,
        BlockEntityBudgetConfig blockEntities,
        GpuV2BetaConfig gpuV2
) {
    /**
     * Null parts become their defaults, so every method can read main, blockEntities and gpuV2
     * without a null check.
     */
    public CalibrationSettingsBundle {
        main = main == null ? ConfigSnapshot.defaults() : main;
        blockEntities = blockEntities == null ? BlockEntityBudgetConfig.defaults() : blockEntities;
        gpuV2 = gpuV2 == null ? GpuV2BetaConfig.defaults() : gpuV2;
    }

    public static CalibrationSettingsBundle neutral(CalibrationSettingsBundle original) {
        // A null original goes through the constructor and becomes an all-defaults bundle.
        CalibrationSettingsBundle safe = original == null ? new CalibrationSettingsBundle(null, null, null) : original;
        // Arguments follow copyMain's order: enabled, BALANCED, adaptive off, shader assist kept
        // from the source, particle scale 1.0, entity cull distance 160, smart culling off,
        // category budgeting on.
        ConfigSnapshot main = copyMain(
                safe.main,
                true,
                Profile.BALANCED,
                false,
                safe.main.shaderAssistEnabled(),
                1.0,
                160,
                false,
                true
        );
        // Both the block-entity budget and the item-frame budget are turned off; the distance and
        // the debug overlay are kept.
        BlockEntityBudgetConfig block = new BlockEntityBudgetConfig(
                false,
                safe.blockEntities.blockEntityBudgetDistance(),
                false,
                safe.blockEntities.blockEntityBudgetDebugOverlay()
        );
        // Vanilla particle backend with the GPU mob layer off; the mob start distance is kept.
        GpuV2BetaConfig gpu = copyGpu(
                safe.gpuV2,
                GpuParticleBackendMode.VANILLA,
                false,
                safe.gpuV2.gpuMobStartDistance()
        );
        return new CalibrationSettingsBundle(main, block, gpu);
    }

    /**
     * Changes only the master enabled flag and copies every other main field.
     */
    public CalibrationSettingsBundle withEnabled(boolean enabled) {
        return new CalibrationSettingsBundle(copyMain(main, enabled, main.profile(), main.adaptiveMode(),
                main.shaderAssistEnabled(), main.particleBudgetScale(), main.entityCullDistance(),
                main.smartEntityCulling(), main.particleCategoryBudgeting()), blockEntities, gpuV2);
    }

    /**
     * Setting a particle scale also enables the mod, pins the profile to BALANCED, turns adaptive
     * mode off and turns category budgeting on, so the scale is always measured under those
     * settings.
     */
    public CalibrationSettingsBundle withParticleScale(double scale) {
        return new CalibrationSettingsBundle(copyMain(main, true, Profile.BALANCED, false,
                main.shaderAssistEnabled(), scale, main.entityCullDistance(), main.smartEntityCulling(),
                true), blockEntities, gpuV2);
    }

    /**
     * Also forces enabled, BALANCED and adaptive off, and turns smart entity culling on along with
     * the given distance.
     */
    public CalibrationSettingsBundle withEntityDistance(int distance) {
        return new CalibrationSettingsBundle(copyMain(main, true, Profile.BALANCED, false,
                main.shaderAssistEnabled(), main.particleBudgetScale(), distance, true,
                main.particleCategoryBudgeting()), blockEntities, gpuV2);
    }

    /**
     * Replaces the block-entity flag and distance; the item-frame flag and the debug overlay are
     * kept.
     */
    public CalibrationSettingsBundle withBlockEntities(boolean enabled, int distance) {
        return new CalibrationSettingsBundle(main, new BlockEntityBudgetConfig(
                enabled,
                distance,
                blockEntities.itemFrameBudgetEnabled(),
                blockEntities.blockEntityBudgetDebugOverlay()
        ), gpuV2);
    }

    /**
     * Replaces only the item-frame budget flag.
     */
    public CalibrationSettingsBundle withItemFrames(boolean enabled) {
        return new CalibrationSettingsBundle(main, new BlockEntityBudgetConfig(
                blockEntities.blockEntityBudgetEnabled(),
                blockEntities.blockEntityBudgetDistance(),
                enabled,
                blockEntities.blockEntityBudgetDebugOverlay()
        ), gpuV2);
    }

    /**
     * Changes only the particle backend; the mob fields are kept.
     */
    public CalibrationSettingsBundle withGpuParticles(GpuParticleBackendMode backend) {
        return new CalibrationSettingsBundle(main, blockEntities, copyGpu(gpuV2, backend,
                gpuV2.gpuMobLayerEnabled(), gpuV2.gpuMobStartDistance()));
    }

    /**
     * Sets the mob layer flag and the start distance; the particle backend is kept.
     */
    public CalibrationSettingsBundle withGpuMobs(boolean enabled, int distance) {
        return new CalibrationSettingsBundle(main, blockEntities, copyGpu(gpuV2, gpuV2.backend(),
                enabled, distance));
    }

    /**
     * Enables the mod, sets the adaptive flag and derives the profile again from the current
     * budgets with profileFor.
     */
    public CalibrationSettingsBundle withAdaptive(boolean enabled) {
        return new CalibrationSettingsBundle(copyMain(main, true, profileFor(main), enabled,
                main.shaderAssistEnabled(), main.particleBudgetScale(), main.entityCullDistance(),
                main.smartEntityCulling(), main.particleCategoryBudgeting()), blockEntities, gpuV2);
    }

    /** Restricts the profile to QUALITY or BALANCED, derived from the current budgets. */
    public CalibrationSettingsBundle normalizedProfile() {
        Profile profile = profileFor(main);
        return new CalibrationSettingsBundle(copyMain(main, main.enabled(), profile,
                main.adaptiveMode(), main.shaderAssistEnabled(), main.particleBudgetScale(),
                main.entityCullDistance(), main.smartEntityCulling(), main.particleCategoryBudgeting()), blockEntities, gpuV2);
    }

    /**
     * QUALITY only when the particle scale is at least 0.85 and the cull distance is at least 128.
     * Neutral's values of 1.0 and 160 give QUALITY, while a scale of 0.8 with 160 gives BALANCED.
     */
    private static Profile profileFor(ConfigSnapshot config) {
        return config.particleBudgetScale() >= 0.85 && config.entityCullDistance() >= 128
                ? Profile.QUALITY
                : Profile.BALANCED;
    }

    /**
     * Builds a ConfigSnapshot. The parameters supply the tuned fields, and the source supplies the
     * overlay, compat mode, quick-setup flag, options-page flag and governor debug counters.
     */
    private static ConfigSnapshot copyMain(
            ConfigSnapshot source,
            boolean enabled,
            Profile profile,
            boolean adaptive,
            boolean shaderAssist,
            double particles,
            int entities,
            boolean smartCulling,
            boolean categoryBudgeting
    ) {
        return new ConfigSnapshot(enabled, profile, source.overlayEnabled(), adaptive,
                source.compatMode(), shaderAssist, particles, entities,
                source.quickSetupShown(), source.sodiumOptionsPageEnabled(), smartCulling,
                categoryBudgeting, source.governorDebugCounters());
    }

    /**
     * The backend, mob flag and mob distance come from the parameters; the bottleneck detector,
     * mob mode, instance cap and debug overlay come from the source.
     */
    private static GpuV2BetaConfig copyGpu(
            GpuV2BetaConfig source,
            GpuParticleBackendMode backend,
            boolean mobs,
            int mobDistance
    ) {
        return new GpuV2BetaConfig(
                backend,
                source.bottleneckDetectorEnabled(),
                mobs,
                source.gpuMobMode(),
                mobDistance,
                source.gpuMobMaxInstances(),
                source.gpuMobDebugOverlay()
        );
    }
}
