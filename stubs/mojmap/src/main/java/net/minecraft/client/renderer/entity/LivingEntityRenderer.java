// Stand-in for Minecraft's LivingEntityRenderer (Mojang names): only what GpuShift calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> {
    public abstract ResourceLocation getTextureLocation(LivingEntity entity);
}
