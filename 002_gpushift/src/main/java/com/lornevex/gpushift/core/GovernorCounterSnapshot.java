/*
 * Copy of the four governor counters at a single moment.
 */
package com.lornevex.gpushift.core;

public record GovernorCounterSnapshot(
    int entitiesSkipped,
    int entitiesProtected,
    int particlesSkipped,
    int particlesProtected
) {
}
