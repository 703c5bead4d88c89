// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): what GpuShift calls, and render (method_4054) drawing the model, which its mixin wraps.
package net.minecraft;

public class class_922<T extends class_1309, M extends class_583<T>> {
    private final M model;
    private final class_2960 texture;

    public class_922(M model, class_2960 texture) {
        this.model = model;
        this.texture = texture;
    }

    public class_2960 method_3931(class_1297 entity) {
        return this.texture;
    }

    public void method_4054(T entity, float yaw, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
        poseStack.method_22903();
        this.model.method_2828(poseStack, null, light, 0xA0000, -1); // 0xA0000: no overlay (u 0, v 10)
        poseStack.method_22909();
    }
}
