/*
 * Redirects the renderToBuffer call in LivingEntityRenderer.render so that
 * GpuV2Runtime.captureMobBase gets the renderer, model, entity, pose stack, light, overlay and
 * color; a false return falls back to the original call.
 */
package com.lornevex.gpushift.gpuv2.mixin;

import com.lornevex.gpushift.gpuv2.GpuV2Runtime;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Offers each mob's base model to GPU V2; the vanilla draw runs only when GPU V2 does not take it.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererGpuV2Mixin {
    @Redirect(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void gpushift$captureMobBase(EntityModel<?> model, PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                                         int color, LivingEntity entity) {
        // The cast through Object lets the mixin pass itself as the renderer it is at run time.
        // The entity comes from render's own arguments, captured by the redirect, and the consumer
        // reaches only the fallback draw.
        if (!GpuV2Runtime.INSTANCE.captureMobBase((LivingEntityRenderer<?, ?>) (Object) this, model, entity, poseStack, light, overlay, color)) {
            model.renderToBuffer(poseStack, consumer, light, overlay, color);
        }
    }
}
