/*
 * Mutable tallies of entities and particles that were skipped or protected. snapshot() copies the
 * four values into a record and reset() zeroes them, so a caller must take a snapshot before
 * resetting to keep that period's counts.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class GovernorDebugCounters {
    private int entitiesSkipped;
    private int entitiesProtected;
    private int particlesSkipped;
    private int particlesProtected;

    public void entitySkipped() {
        entitiesSkipped++;
    }

    public void entityProtected() {
        entitiesProtected++;
    }

    public void particleSkipped() {
        particlesSkipped++;
    }

    public void particleProtected() {
        particlesProtected++;
    }

    public GovernorCounterSnapshot snapshot() {
        return new GovernorCounterSnapshot(entitiesSkipped, entitiesProtected, particlesSkipped, particlesProtected);
    }

    public void reset() {
        entitiesSkipped = 0;
        entitiesProtected = 0;
        particlesSkipped = 0;
        particlesProtected = 0;
    }
}
