// Stand-in for Minecraft's HierarchicalModel (intermediary class_5597): what GpuShift calls; the world's mobs use it with their part tree.
package net.minecraft;

import standin.intermediary.IntermediaryWorld;

public class class_5597<E extends class_1297> extends class_583<E> {
    private final class_630 root;

    public class_5597(class_630 root) {
        this.root = root;
    }

    public class_630 method_32008() {
        return this.root;
    }

    /** The vanilla draw: the stand-in spends a mob's drawing time and counts it. */
    @Override
    public void method_2828(class_4587 poseStack, class_4588 consumer, int light, int overlay, int color) {
        // Unlike Minecraft, draws no root part tree.
        IntermediaryWorld.work(IntermediaryWorld.MOB_NANOS);
        IntermediaryWorld.counted("mobs");
    }
}
