/*
 * Turns vsync off and sets the fps limit to a value the caller passes, keeping the prior values so
 * restore can write them back. Call engage once, then restore; a second engage while active
 * returns false and leaves the saved values untouched. restore returns false when nothing is
 * engaged.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.util.function.Consumer;

public final class CalibrationOptionGuard {
    private boolean active;
    private boolean originalVsync;
    private int originalFpsLimit;

    public boolean engage(OptionsAccess options, int unlimitedFpsLimit, Consumer<Snapshot> recoveryMarker) {
        if (this.active) {
            return false;
        }
        this.originalVsync = options.vsync();
        this.originalFpsLimit = options.fpsLimit();
        Snapshot snapshot = new Snapshot(this.originalVsync, this.originalFpsLimit);
        // The originals go to the marker before any option is written, so the caller can record
        // them even if a setter later throws.
        if (recoveryMarker != null) {
            recoveryMarker.accept(snapshot);
        }
        // Active is set before the writes so that the catch path's restore call is not skipped; on
        // failure the originals are written back and the exception is rethrown.
        this.active = true;
        try {
            options.setVsync(false);
            options.setFpsLimit(unlimitedFpsLimit);
            return true;
        } catch (RuntimeException exception) {
            this.restore(options);
            throw exception;
        }
    }

    public boolean restore(OptionsAccess options) {
        if (!this.active) {
            return false;
        }
        try {
            options.setVsync(this.originalVsync);
            options.setFpsLimit(this.originalFpsLimit);
            return true;
        } finally {
            this.active = false;
        }
    }

    public boolean active() {
        return this.active;
    }

    public interface OptionsAccess {
        boolean vsync();

        int fpsLimit();

        void setVsync(boolean value);

        void setFpsLimit(int value);
    }

    public record Snapshot(boolean vsync, int fpsLimit) {
    }
}
