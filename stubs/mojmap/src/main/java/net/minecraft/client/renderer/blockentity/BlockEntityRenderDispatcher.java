// Stand-in for Minecraft's BlockEntityRenderDispatcher (Mojang names): renders each block entity, with a CPU cost each.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import standin.mojmap.Cost;

public class BlockEntityRenderDispatcher {
    private int rendered;

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Cost.spin(Cost.BLOCK_ENTITY_NANOS);
        this.rendered++;
    }

    public int takeCount() {
        int count = this.rendered;
        this.rendered = 0;
        return count;
    }
}
