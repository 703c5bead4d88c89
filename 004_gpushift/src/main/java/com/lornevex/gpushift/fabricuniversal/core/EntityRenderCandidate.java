/*
 * Carries what RenderBudgetController needs to judge one entity: its cache identity, its squared
 * distance, and flags that exempt it from culling.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record EntityRenderCandidate(
        Object identity,
        double distanceSquared,
        boolean playerEntity,
        boolean glowingEntity,
        boolean namedEntity,
        boolean importantEntity,
        boolean guiPreviewEntity
) {
    /**
     * Six-argument form that always treats the entity as not a GUI preview.
     */
    public EntityRenderCandidate(
            Object identity,
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            boolean namedEntity,
            boolean importantEntity
    ) {
        this(identity, distanceSquared, playerEntity, glowingEntity, namedEntity, importantEntity, false);
    }
}
