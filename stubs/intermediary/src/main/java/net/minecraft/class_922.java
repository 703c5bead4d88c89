// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): only what GpuShift calls.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> {
    public abstract class_2960 method_3931(class_1297 entity);
}
