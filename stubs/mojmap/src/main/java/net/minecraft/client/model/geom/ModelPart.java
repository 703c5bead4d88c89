// Stand-in for Minecraft's ModelPart (Mojang names): the fields GpuShift reads and its accessor names (cubes, children).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** A box from min to max (in 1/16 blocks); compile writes its six faces as quads. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        private static final int[][] FACES = {
                {0, 4, 6, 2, -1, 0, 0}, {1, 3, 7, 5, 1, 0, 0}, {0, 1, 5, 4, 0, -1, 0},
                {2, 6, 7, 3, 0, 1, 0}, {0, 2, 3, 1, 0, 0, -1}, {4, 5, 7, 6, 0, 0, 1}};

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            for (int[] face : FACES) {
                Vector3f normal = pose.normal().transform(new Vector3f(face[4], face[5], face[6]));
                for (int corner = 0; corner < 4; corner++) {
                    int bits = face[corner];
                    Vector3f position = pose.pose().transformPosition(new Vector3f(
                            ((bits & 1) == 0 ? this.minX : this.maxX) / 16.0F,
                            ((bits & 2) == 0 ? this.minY : this.maxY) / 16.0F,
                            ((bits & 4) == 0 ? this.minZ : this.maxZ) / 16.0F));
                    // Each face here spans the whole 0 to 1 texture, while Minecraft's cube maps
                    // each face to its own region of the model texture.
                    consumer.addVertex(position.x(), position.y(), position.z())
                            .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                            .setUv(corner == 1 || corner == 2 ? 1.0F : 0.0F, corner >= 2 ? 1.0F : 0.0F)
                            .setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF)
                            .setUv2(light & 0xFFFF, light >> 16 & 0xFFFF)
                            .setNormal(normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
