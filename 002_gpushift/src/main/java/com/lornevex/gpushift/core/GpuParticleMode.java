/*
 * SAFE declines capture whenever a shader stack is present, while FORCE does not.
 */
package com.lornevex.gpushift.core;

public enum GpuParticleMode {
    SAFE,
    FORCE
}
