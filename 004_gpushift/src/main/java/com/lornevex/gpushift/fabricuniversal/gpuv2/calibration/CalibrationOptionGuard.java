/*
 * Temporarily turns VSync off and sets the frame limit to a value the caller supplies, saving the
 * previous settings so that restore can write them back. Calls to engage and restore must pair up,
 * and engage is refused while the guard is already active.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.util.function.Consumer;

/** Owns the exclusive VSync/frame-limit lock and restores the player's previous values. */
public final class CalibrationOptionGuard {
    public interface OptionsAccess {
        boolean vsync();
        int fpsLimit();
        void setVsync(boolean value);
        void setFpsLimit(int value);
    }

    public record Snapshot(boolean vsync, int fpsLimit) {}

    private boolean active;
    private boolean originalVsync;
    private int originalFpsLimit;

    public boolean engage(OptionsAccess options, int unlimitedFps, Consumer<Snapshot> recoveryMarker) {
        if (active) return false;
        originalVsync = options.vsync();
        originalFpsLimit = options.fpsLimit();
        Snapshot snapshot = new Snapshot(originalVsync, originalFpsLimit);
        // The snapshot is passed to the callback before any option changes, so the old values are
        // handed out even if a setter then throws.
        if (recoveryMarker != null) recoveryMarker.accept(snapshot);
        active = true;
        try {
            options.setVsync(false);
            options.setFpsLimit(unlimitedFps);
            return true;
        } catch (RuntimeException exception) {
            // If a setter throws, the saved values are written back and active is cleared before
            // the exception is rethrown.
            restore(options);
            throw exception;
        }
    }

    /** Idempotent; returns false when nothing is engaged. */
    public boolean restore(OptionsAccess options) {
        if (!active) return false;
        try {
            options.setVsync(originalVsync);
            options.setFpsLimit(originalFpsLimit);
        } finally {
            // Cleared in finally, so a setter that throws still leaves the guard disengaged, and
            // any later restore returns false.
            active = false;
        }
        return true;
    }

    public boolean active() {
        return active;
    }
}
