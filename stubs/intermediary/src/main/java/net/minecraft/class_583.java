// Stand-in for Minecraft's EntityModel (intermediary class_583): what GpuShift calls, and the model render (method_2828) its mixin redirects.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public class_1921 method_23500(class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    public abstract void method_2828(class_4587 poseStack, class_4588 consumer, int light, int overlay, int color);
}
