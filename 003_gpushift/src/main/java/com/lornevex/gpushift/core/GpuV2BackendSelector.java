package com.lornevex.gpushift.core;

public final class GpuV2BackendSelector
{
    private GpuV2BackendSelector()
    {
    }

    /**
     * True when the V2 particle backend should be used.
     */
    public static boolean useV2(
            GpuParticleBackendMode mode,
            GpuV2Capabilities capabilities,
            boolean shaderReady,
            boolean shaderStack,
            GpuParticleMode compatibilityMode
    )
    {
        // A null mode acts as AUTO and a null compatibility mode acts as SAFE.
        GpuParticleBackendMode effectiveMode = mode == null ? GpuParticleBackendMode.AUTO : mode;
        GpuParticleMode effectiveCompatibility = compatibilityMode == null ? GpuParticleMode.SAFE : compatibilityMode;
        // VANILLA, missing capabilities, a renderer without support or an unready shader each rule
        // out V2.
        if (effectiveMode == GpuParticleBackendMode.VANILLA || capabilities == null
                || !capabilities.rendererSupported() || !shaderReady)
        {
            return false;
        }
        // With a shader stack present, V2 is chosen only in FORCE mode; AUTO with SAFE and a
        // shader stack gives false.
        return !shaderStack || effectiveCompatibility == GpuParticleMode.FORCE;
    }
}
