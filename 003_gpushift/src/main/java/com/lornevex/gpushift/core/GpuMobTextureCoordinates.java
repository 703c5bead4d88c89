/*
 * Splits a packed 32-bit light or overlay value into two 16-bit coordinates: U is the low half and
 * V is the high half.
 */
package com.lornevex.gpushift.core;

/** Helpers for unpacking packed overlay and light values into texture coordinates. */
public final class GpuMobTextureCoordinates
{
    private GpuMobTextureCoordinates()
    {
    }

    public static int lightU(int packedLight)
    {
        return packedLight & 0xFFFF;
    }

    public static int lightV(int packedLight)
    {
        // The unsigned shift plus mask keeps V in 0..65535 even when the top bit is set. For
        // example, 0x00050003 gives U 3 and V 5.
        return (packedLight >>> 16) & 0xFFFF;
    }

    public static int overlayU(int packedOverlay)
    {
        return packedOverlay & 0xFFFF;
    }

    public static int overlayV(int packedOverlay)
    {
        return (packedOverlay >>> 16) & 0xFFFF;
    }
}
