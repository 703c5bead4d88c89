// Stand-in for Minecraft's EntityModel (intermediary class_583): only what GpuShift calls.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public class_1921 method_23500(class_2960 texture) {
        return class_1921.method_23578(texture);
    }
}
