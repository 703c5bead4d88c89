// Stand-in for Minecraft's EntityModel (Mojang names): what GpuShift calls, and renderToBuffer, which its mixin redirects.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public RenderType renderType(ResourceLocation texture) {
        // Fixed here; Minecraft's comes from the model's constructor.
        return RenderType.entityCutoutNoCull(texture);
    }

    public abstract void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color);
}
