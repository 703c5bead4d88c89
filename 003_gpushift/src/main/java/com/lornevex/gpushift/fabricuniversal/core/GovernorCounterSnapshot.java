/*
 * Immutable copy of the four governor debug counters at one moment.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record GovernorCounterSnapshot(
    int entitiesSkipped,
    int entitiesProtected,
    int particlesSkipped,
    int particlesProtected
) {
}
