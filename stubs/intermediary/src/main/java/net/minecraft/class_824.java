// Stand-in for Minecraft's BlockEntityRenderDispatcher (intermediary class_824): render (method_3555), which GpuShift's mixin joins; the work is the world's.
package net.minecraft;

import standin.intermediary.IntermediaryWorld;

public class class_824 {
    /**
     * Unlike Minecraft, draws nothing.
     */
    public void method_3555(class_2586 blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource) {
        IntermediaryWorld.work(IntermediaryWorld.BLOCK_ENTITY_NANOS);
        IntermediaryWorld.counted("blockentity");
    }
}
