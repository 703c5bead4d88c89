/*
 * Particle modes. SAFE makes the capture policy refuse whenever a shader stack is present; FORCE
 * does not.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuParticleMode {
    SAFE,
    FORCE
}
