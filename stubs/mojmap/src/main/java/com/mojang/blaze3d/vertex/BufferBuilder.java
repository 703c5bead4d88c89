// Stand-in for Blaze3D's BufferBuilder: counts the vertices written (vanilla drawing stays CPU-side).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.vertices++;
        return this;
    }

    /**
     * Color, UV and normal arguments are dropped here; Blaze3D's BufferBuilder writes them into
     * the vertex data.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public MeshData build() {
        return this.vertices == 0 ? null : new MeshData(this.vertices);
    }
}
