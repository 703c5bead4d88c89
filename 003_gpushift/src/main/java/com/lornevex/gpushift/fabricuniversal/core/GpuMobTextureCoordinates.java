package com.lornevex.gpushift.fabricuniversal.core;

/** Splits packed light and overlay values into their low and high 16-bit coordinates. */
public final class GpuMobTextureCoordinates {
    private GpuMobTextureCoordinates() {
    }

    public static int lightU(int packedLight) {
        return packedLight & 0xffff;
    }

    public static int lightV(int packedLight) {
        // Takes the high 16 bits. For example, 0x00F000A0 gives lightV 0xF0 (240) and lightU 0xA0
        // (160).
        return packedLight >>> 16 & 0xffff;
    }

    public static int overlayU(int packedOverlay) {
        return packedOverlay & 0xffff;
    }

    public static int overlayV(int packedOverlay) {
        return packedOverlay >>> 16 & 0xffff;
    }
}
