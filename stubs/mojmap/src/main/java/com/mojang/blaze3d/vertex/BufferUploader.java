// Stand-in for Blaze3D's BufferUploader: counts what would be drawn.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static long verticesDrawn;

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        verticesDrawn += mesh.vertexCount();
    }
}
