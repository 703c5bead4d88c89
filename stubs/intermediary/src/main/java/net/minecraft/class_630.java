// Stand-in for Minecraft's ModelPart (intermediary class_630): the fields GpuShift reads, and cubes / children under the names its accessor gives.
package net.minecraft;

import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;
    public boolean field_38456;
    private final List<class_628> cubes;
    private final Map<String, class_630> children;

    public class_630(List<class_628> cubes, Map<String, class_630> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** A box in pixels (1/16 block); compile emits its six quads, each vertex ending with its normal. */
    public static class class_628 {
        private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
        private final float[] box;

        public class_628(float x, float y, float z, float width, float height, float depth) {
            this.box = new float[] {x, y, z, width, height, depth};
        }

        public void method_32089(class_4587.class_4665 pose, class_4588 consumer, int light, int overlay, int color) {
            Vector3f at = new Vector3f();
            for (int face = 0; face < FACES.length; face++) {
                float sign = face % 2 == 0 ? -1.0F : 1.0F;
                for (int vertex = 0; vertex < 4; vertex++) {
                    int corner = FACES[face][vertex];
                    pose.method_23761().transformPosition((this.box[0] + (corner & 1) * this.box[3]) / 16.0F,
                            (this.box[1] + (corner >> 1 & 1) * this.box[4]) / 16.0F, (this.box[2] + (corner >> 2 & 1) * this.box[5]) / 16.0F, at);
                    // Normals are the raw face axes, not turned by the pose, and UVs span the
                    // whole texture, while ModelPart.Cube.compile transforms normals by the pose's
                    // normal matrix and maps UVs from the cube's texture offset.
                    consumer.method_22912(at.x, at.y, at.z).method_1336(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                            .method_22913(vertex == 1 || vertex == 2 ? 1.0F : 0.0F, vertex >= 2 ? 1.0F : 0.0F)
                            .method_60796(overlay & 0xFFFF, overlay >> 16).method_22921(light & 0xFFFF, light >> 16)
                            .method_22914(face / 2 == 0 ? sign : 0.0F, face / 2 == 1 ? sign : 0.0F, face / 2 == 2 ? sign : 0.0F);
                }
            }
        }
    }
}
