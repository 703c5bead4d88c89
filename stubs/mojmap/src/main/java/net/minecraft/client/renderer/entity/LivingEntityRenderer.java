// Stand-in for Minecraft's LivingEntityRenderer (Mojang names): what GpuShift calls, and render drawing the model, which its mixin wraps.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> {
    private final M model;
    private final ResourceLocation texture;

    public LivingEntityRenderer(M model, ResourceLocation texture) {
        this.model = model;
        this.texture = texture;
    }

    public ResourceLocation getTextureLocation(LivingEntity entity) {
        return this.texture;
    }

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        this.model.renderToBuffer(poseStack, null, light, 0xA0000, -1); // 0xA0000: no overlay (u 0, v 10)
        poseStack.popPose();
    }
}
