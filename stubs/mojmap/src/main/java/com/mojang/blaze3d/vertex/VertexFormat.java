// Stand-in for Blaze3D's VertexFormat: only what GpuShift names.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
