/*
 * Outcome of routing one particle: capture and culling both cancel vanilla rendering, and only
 * VANILLA lets it go ahead.
 */
package com.lornevex.gpushift.core;

public enum ParticleInterceptionDecision {
    VANILLA(false),
    CAPTURED(true),
    CULLED(true);

    private final boolean cancelVanilla;

    ParticleInterceptionDecision(boolean cancelVanilla) {
        this.cancelVanilla = cancelVanilla;
    }

    public boolean cancelVanilla() {
        return cancelVanilla;
    }
}
