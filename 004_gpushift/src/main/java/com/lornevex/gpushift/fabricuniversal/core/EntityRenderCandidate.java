package com.lornevex.gpushift.fabricuniversal.core;

public record EntityRenderCandidate(
        int id,
        double distanceSquared,
        boolean playerEntity,
        boolean glowingEntity,
        boolean namedEntity,
        boolean importantEntity,
        boolean guiPreviewEntity
) {
    public EntityRenderCandidate(
            int id,
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            boolean namedEntity,
            boolean importantEntity
    ) {
        this(id, distanceSquared, playerEntity, glowingEntity, namedEntity, importantEntity, false);
    }
}
