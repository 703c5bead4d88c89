/*
 * Renderer support needs instanced drawing and texture buffers; timerQuery does not affect
 * rendererSupported.
 */
package com.lornevex.gpushift.core;

public record GpuV2Capabilities(
        boolean instancedDraw,
        boolean textureBuffer,
        boolean timerQuery
)
{
    public boolean rendererSupported()
    {
        return instancedDraw && textureBuffer;
    }
}
