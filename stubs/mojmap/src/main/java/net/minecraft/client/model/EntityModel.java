// Stand-in for Minecraft's EntityModel (Mojang names): only what GpuShift calls.
package net.minecraft.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public RenderType renderType(ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
