// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): only what GpuShift calls or implements.
package net.minecraft;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_60796(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default class_4588 method_60803(int packedLight) {
        return method_22921(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }
}
