// Stand-in for Blaze3D's MeshData: a built batch of vertices.
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount) {
}
