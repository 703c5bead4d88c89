/*
 * Mob layer modes. next() steps in declaration order and wraps, so SAFE gives FORCE and FORCE
 * gives SAFE.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuMobMode {
    SAFE,
    FORCE;

    public GpuMobMode next() {
        GpuMobMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
