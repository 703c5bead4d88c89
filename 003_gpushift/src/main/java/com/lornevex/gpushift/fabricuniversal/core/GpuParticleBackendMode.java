/*
 * Lists the particle backend choices: AUTO, V2 and VANILLA.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuParticleBackendMode {
    AUTO,
    V2,
    VANILLA
}
