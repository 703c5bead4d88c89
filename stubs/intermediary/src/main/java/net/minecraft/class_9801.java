// Stand-in for Minecraft's MeshData (intermediary class_9801): only what GpuShift names.
package net.minecraft;

public record class_9801(int vertexCount) {
}
