/*
 * Data-only bundle of one mob's flags, its squared distance, its batch count from the previous
 * frame and a capacity flag. It has no validation or logic of its own.
 */
package com.lornevex.gpushift.core;

public record GpuMobCandidate(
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
        boolean capacityAvailable
)
{
}
