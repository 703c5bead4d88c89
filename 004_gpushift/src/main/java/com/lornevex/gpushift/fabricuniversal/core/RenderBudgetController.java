/*
 * Decides each frame whether a living entity beyond the budget's cull distance is skipped. The
 * candidate overload first exempts protected entities. It then caches each decision by identity
 * and reuses it for up to 8 frames, so the answer does not change every frame near the boundary.
 * cleanup evicts stale entries and reset drops them all.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.HashMap;
import java.util.Map;

public final class RenderBudgetController {
    private static final long HYSTERESIS_FRAMES = 8L;
    // Cached decisions older than this many frames are evicted by cleanup.
    private static final long MAX_CACHE_AGE_FRAMES = 20L * 60L;
    private static final double CLOSE_PROTECTION_DISTANCE = 32.0D;

    private final Map<Object, CachedDecision> cache = new HashMap<>();

    public boolean shouldCullLivingEntity(
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            RenderBudget budget
    ) {
        // A cull distance of Integer.MAX_VALUE in the budget turns culling off entirely.
        if (playerEntity || glowingEntity || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        double maxDistance = budget.entityCullDistance();
        // Squared values avoid a square root: a cull distance of 48 culls any distanceSquared
        // above 2304.
        return distanceSquared > maxDistance * maxDistance;
    }

    public boolean shouldCullLivingEntity(EntityRenderCandidate candidate, ConfigSnapshot config, RenderBudget budget, long frameIndex) {
        if (!config.enabled() || !config.smartEntityCulling() || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        // Dropping the cached entry means an entity that stops being protected is judged afresh
        // rather than from an old result.
        if (isProtected(candidate, config, budget)) {
            cache.remove(candidate.identity());
            return false;
        }

        CachedDecision cached = cache.get(candidate.identity());
        // A decision made at frame 100 is reused through frame 108, and frame 109 recomputes it.
        if (cached != null && frameIndex - cached.frameIndex <= HYSTERESIS_FRAMES) {
            // Reuse a recent decision for a few frames.
            return cached.cull;
        }

        double maxDistance = budget.entityCullDistance();
        boolean shouldCull = candidate.distanceSquared() > maxDistance * maxDistance;
        cache.put(candidate.identity(), new CachedDecision(shouldCull, frameIndex));
        return shouldCull;
    }

    public boolean shouldEvaluateExpensiveEntityChecks(
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            ConfigSnapshot config,
            RenderBudget budget
    ) {
        if (!config.enabled()
                || !config.smartEntityCulling()
                || playerEntity
                || glowingEntity
                || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        // Only entities beyond the cull distance need the expensive checks.
        double maxDistance = budget.entityCullDistance();
        if (distanceSquared <= maxDistance * maxDistance) {
            return false;
        }

        // Beyond the distance, the checks run only under frame pressure or in the PERFORMANCE
        // profile, the same condition isProtected uses.
        return budget.framePressure() > 0.0D || config.profile() == Profile.PERFORMANCE;
    }

    public void cleanup(long currentFrameIndex) {
        // Removes entries computed more than 1200 frames before currentFrameIndex. Otherwise
        // entries leave only on protection or reset.
        cache.entrySet().removeIf(entry -> currentFrameIndex - entry.getValue().frameIndex > MAX_CACHE_AGE_FRAMES);
    }

    int cachedEntityCount() {
        return cache.size();
    }

    public void reset() {
        cache.clear();
    }

    private static boolean isProtected(EntityRenderCandidate candidate, ConfigSnapshot config, RenderBudget budget) {
        if (candidate.playerEntity()
                || candidate.glowingEntity()
                || candidate.namedEntity()
                || candidate.importantEntity()
                || candidate.guiPreviewEntity()) {
            return true;
        }

        // 32 squared is 1024, so any distanceSquared up to 1024 is never culled.
        double closeDistanceSquared = CLOSE_PROTECTION_DISTANCE * CLOSE_PROTECTION_DISTANCE;
        // With no frame pressure, every entity is protected unless the profile is PERFORMANCE.
        return candidate.distanceSquared() <= closeDistanceSquared
                || (budget.framePressure() <= 0.0D && config.profile() != Profile.PERFORMANCE);
    }

    private record CachedDecision(boolean cull, long frameIndex) {
    }
}
