/*
 * Particle backend choices; GpuV2BackendSelector compares against VANILLA only, so AUTO and V2
 * behave alike there.
 */
package com.lornevex.gpushift.core;

public enum GpuParticleBackendMode
{
    AUTO,
    V2,
    VANILLA
}
