// Stand-in for Blaze3D's BufferUploader: counts what would be drawn.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static long verticesDrawn;

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        verticesDrawn += mesh.vertexCount();
    }

    /** For the stand-in world's readout: the vertices drawn since the last call. */
    public static long takeVerticesDrawn() {
        long drawn = verticesDrawn;
        verticesDrawn = 0;
        return drawn;
    }
}
