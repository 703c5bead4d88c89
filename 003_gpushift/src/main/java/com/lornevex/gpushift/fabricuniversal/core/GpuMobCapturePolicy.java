/*
 * Decides whether one mob goes into the GPU mob layer, and if not, why not. The reason returned is
 * the first failing check in a fixed order: switches, entity kind, special states, model and
 * render type, pipeline and resources, distance, batch size, then capacity. The record overload
 * only unpacks a candidate into the flag overload. No state is kept between calls.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class GpuMobCapturePolicy {
    /**
     * Smallest previous batch count that still allows capture. With 4, a previous count of 3 gives
     * BATCH_TOO_SMALL.
     */
    public static final int MIN_BATCH_SIZE = 4;

    private GpuMobCapturePolicy() {
    }

    /**
     * A null candidate gives DISABLED before any accessor is read. The accessors are forwarded by
     * position, so their order must match the flag overload's parameters exactly.
     */
    public static GpuMobCaptureDecision decide(GpuMobCandidate candidate, GpuV2BetaConfig config) {
        if (candidate == null) {
            return GpuMobCaptureDecision.DISABLED;
        }
        return decide(
                config,
                candidate.gpushiftEnabled(),
                candidate.vanillaEntity(),
                candidate.supportedFamily(),
                candidate.baby(),
                candidate.invisible(),
                candidate.glowing(),
                candidate.hurt(),
                candidate.dying(),
                candidate.passenger(),
                candidate.vehicle(),
                candidate.vanillaModel(),
                candidate.supportedRenderType(),
                candidate.resourcesReady(),
                candidate.replacementStackLoaded(),
                candidate.distanceSquared(),
                candidate.previousBatchCount(),
                candidate.capacityAvailable()
        );
    }

    public static GpuMobCaptureDecision decide(GpuV2BetaConfig config,
            boolean gpushiftEnabled,
            boolean vanillaEntity,
            boolean supportedFamily,
            boolean baby,
            boolean invisible,
            boolean glowing,
            boolean hurt,
            boolean dying,
            boolean passenger,
            boolean vehicle,
            boolean vanillaModel,
            boolean supportedRenderType,
            boolean resourcesReady,
            boolean replacementStackLoaded,
            double distanceSquared,
            int previousBatchCount,
            boolean capacityAvailable) {
        // This check comes first so a null config is never dereferenced. Turning off either the
        // global switch or the mob layer switch gives DISABLED.
        if (config == null || !gpushiftEnabled || !config.gpuMobLayerEnabled()) {
            return GpuMobCaptureDecision.DISABLED;
        }
        if (!vanillaEntity) {
            return GpuMobCaptureDecision.MODDED_ENTITY;
        }
        if (!supportedFamily) {
            return GpuMobCaptureDecision.UNSUPPORTED_FAMILY;
        }
        if (baby) {
            return GpuMobCaptureDecision.BABY;
        }
        // Any one of these six transient states is enough to reject the mob, and they all share
        // one reason.
        if (invisible || glowing || hurt || dying || passenger || vehicle) {
            return GpuMobCaptureDecision.SPECIAL_STATE;
        }
        if (!vanillaModel) {
            return GpuMobCaptureDecision.UNSUPPORTED_MODEL;
        }
        if (!supportedRenderType) {
            return GpuMobCaptureDecision.UNSUPPORTED_RENDER_TYPE;
        }
        // This is tested before resource readiness. When both apply, the reason reported is
        // INCOMPATIBLE_RENDER_PIPELINE, not RESOURCES_NOT_READY.
        if (replacementStackLoaded) {
            return GpuMobCaptureDecision.INCOMPATIBLE_RENDER_PIPELINE;
        }
        if (!resourcesReady) {
            return GpuMobCaptureDecision.RESOURCES_NOT_READY;
        }
        double minimumDistance = config.gpuMobStartDistance();
        // The comparison is done on squares to avoid a square root. A start distance of 16 gives a
        // threshold of 256, so 255.9 is TOO_CLOSE and 256.0 passes.
        if (distanceSquared < minimumDistance * minimumDistance) {
            return GpuMobCaptureDecision.TOO_CLOSE;
        }
        if (previousBatchCount < MIN_BATCH_SIZE) {
            return GpuMobCaptureDecision.BATCH_TOO_SMALL;
        }
        // Capacity is tested last, so FULL is reported only for a mob that passed every
        // eligibility check.
        if (!capacityAvailable) {
            return GpuMobCaptureDecision.FULL;
        }
        return GpuMobCaptureDecision.CAPTURE;
    }
}
