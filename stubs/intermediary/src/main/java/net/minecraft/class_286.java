// Stand-in for Minecraft's BufferUploader (intermediary class_286): only what GpuShift calls; counts the draws.
package net.minecraft;

public final class class_286 {
    public static long drawnVertices;

    private class_286() {
    }

    /**
     * Only adds to the vertex count, whereas Minecraft's version uploads and draws the mesh.
     */
    public static void method_43433(class_9801 mesh) {
        drawnVertices += mesh.vertexCount();
    }
}
