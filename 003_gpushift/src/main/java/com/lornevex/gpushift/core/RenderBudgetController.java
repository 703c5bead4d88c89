/*
 * Decides frame by frame whether a living entity is culled for distance, using a per-identity
 * cache to add hysteresis and a confirmation delay. An entity must stay beyond the budget distance
 * plus 12 for six consecutive frames before it is culled. Once culled, it stays culled until it
 * comes within the budget distance minus 12, never less than 32. Entries leave the cache only
 * through these decisions, cleanup, clearEntityDecision or reset.
 */
package com.lornevex.gpushift.core;

import java.util.HashMap;
import java.util.Map;

public final class RenderBudgetController {
    private static final int CULL_CONFIRMATION_FRAMES = 6;
    private static final long MAX_CACHE_AGE_FRAMES = 20L * 60L;
    private static final double CLOSE_PROTECTION_DISTANCE = 32.0;
    private static final double HYSTERESIS_DISTANCE = 12.0;

    private final Map<Object, CachedDecision> cache = new HashMap<>();

    public boolean shouldCullLivingEntity(
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            RenderBudget budget
    ) {
        // Stateless variant that does a plain distance check with no hysteresis; Integer.MAX_VALUE
        // means culling is off.
        if (playerEntity || glowingEntity || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        double maxDistance = budget.entityCullDistance();
        return distanceSquared > maxDistance * maxDistance;
    }

    public boolean shouldCullLivingEntity(
            EntityRenderCandidate candidate,
            ConfigSnapshot config,
            RenderBudget budget,
            long frameIndex
    ) {
        if (!config.enabled() || !config.smartEntityCulling() || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        // Protected entities lose any cached state, so their far-frame count restarts from one
        // once protection ends.
        if (isProtected(candidate, config, budget)) {
            cache.remove(candidate.identity());
            return false;
        }

        Object identity = candidate.identity();
        CachedDecision cached = cache.get(identity);
        double maxDistance = budget.entityCullDistance();
        double enterCullDistance = maxDistance + HYSTERESIS_DISTANCE;
        // With a distance of 64 the entry threshold is 76 and the exit threshold 52; with a
        // distance of 40 the exit threshold is clamped up to 32.
        double exitCullDistance = Math.max(CLOSE_PROTECTION_DISTANCE, maxDistance - HYSTERESIS_DISTANCE);

        if (cached != null && cached.cull()) {
            if (candidate.distanceSquared() <= exitCullDistance * exitCullDistance) {
                cache.remove(identity);
                return false;
            }
            cache.put(identity, cached.seenAt(frameIndex));
            return true;
        }

        // Inside the entry threshold a non-culled entity is kept and its count is dropped, so the
        // six frames must all fall beyond the entry distance.
        if (candidate.distanceSquared() <= enterCullDistance * enterCullDistance) {
            cache.remove(identity);
            return false;
        }

        int farFrameCount = nextFarFrameCount(cached, frameIndex);
        // Far frames one to five cache false with a rising count, and the sixth consecutive far
        // frame caches true.
        boolean cull = farFrameCount >= CULL_CONFIRMATION_FRAMES;
        cache.put(identity, new CachedDecision(cull, farFrameCount, frameIndex));
        return cull;
    }

    public boolean shouldEvaluateExpensiveEntityChecks(
            Object identity,
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            ConfigSnapshot config,
            RenderBudget budget,
            long frameIndex
    ) {
        if (!config.enabled()
                || !config.smartEntityCulling()
                || playerEntity
                || glowingEntity
                || budget.entityCullDistance() == Integer.MAX_VALUE) {
            removeCached(identity);
            return false;
        }

        if (budget.framePressure() <= 0.0 && config.profile() != Profile.PERFORMANCE) {
            removeCached(identity);
            return false;
        }

        // This method only reads and removes entries and never adds any; a null identity always
        // falls through to the distance test.
        CachedDecision cached = identity == null ? null : cache.get(identity);
        double maxDistance = budget.entityCullDistance();
        double exitCullDistance = Math.max(CLOSE_PROTECTION_DISTANCE, maxDistance - HYSTERESIS_DISTANCE);
        if (cached != null && cached.cull()) {
            if (distanceSquared <= exitCullDistance * exitCullDistance) {
                cache.remove(identity);
                return false;
            }
            return true;
        }

        double enterCullDistance = maxDistance + HYSTERESIS_DISTANCE;
        if (distanceSquared <= enterCullDistance * enterCullDistance) {
            removeCached(identity);
            return false;
        }

        // Any entity beyond the entry distance gets the expensive checks, even before it is
        // confirmed for culling.
        return true;
    }

    public boolean shouldEvaluateExpensiveEntityChecks(
            double distanceSquared,
            boolean playerEntity,
            boolean glowingEntity,
            ConfigSnapshot config,
            RenderBudget budget
    ) {
        return shouldEvaluateExpensiveEntityChecks(null, distanceSquared, playerEntity, glowingEntity, config, budget, 0L);
    }

    public void cleanup(long currentFrameIndex) {
        // Entries idle for more than 1200 frames are dropped: at frame 2000, an entry last seen at
        // 799 is removed and one seen at 800 stays.
        cache.entrySet().removeIf(entry -> currentFrameIndex - entry.getValue().lastSeenFrame() > MAX_CACHE_AGE_FRAMES);
    }

    int cachedEntityCount() {
        return cache.size();
    }

    public void reset() {
        cache.clear();
    }

    public void clearEntityDecision(Object identity) {
        removeCached(identity);
    }

    private void removeCached(Object identity) {
        if (identity != null && !cache.isEmpty()) {
            cache.remove(identity);
        }
    }

    private static int nextFarFrameCount(CachedDecision cached, long frameIndex) {
        // The count restarts at one when there is no entry or more than one frame has passed since
        // the last far sighting, and a repeat in the same frame keeps the count unchanged.
        if (cached == null || cached.cull() || frameIndex - cached.lastSeenFrame() > 1L) {
            return 1;
        }
        if (frameIndex <= cached.lastSeenFrame()) {
            return cached.farFrameCount();
        }
        return cached.farFrameCount() + 1;
    }

    private static boolean isProtected(EntityRenderCandidate candidate, ConfigSnapshot config, RenderBudget budget) {
        if (candidate.playerEntity()
                || candidate.glowingEntity()
                || candidate.namedEntity()
                || candidate.importantEntity()
                || candidate.guiPreviewEntity()) {
            return true;
        }

        // Within a distance of 32, or with no frame pressure outside PERFORMANCE, every entity is
        // protected.
        double closeDistanceSquared = CLOSE_PROTECTION_DISTANCE * CLOSE_PROTECTION_DISTANCE;
        return candidate.distanceSquared() <= closeDistanceSquared
                || (budget.framePressure() <= 0.0 && config.profile() != Profile.PERFORMANCE);
    }

    private record CachedDecision(boolean cull, int farFrameCount, long lastSeenFrame) {
        private CachedDecision seenAt(long frameIndex) {
            return new CachedDecision(cull, farFrameCount, frameIndex);
        }
    }
}
