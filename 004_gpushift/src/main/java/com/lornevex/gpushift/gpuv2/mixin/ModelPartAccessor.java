package com.lornevex.gpushift.gpuv2.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the cubes and children of a ModelPart to GPU V2.
 */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    /**
     * Names must match ModelPart's own fields, or applying the mixin fails.
     */
    @Accessor("cubes")
    List<ModelPart.Cube> gpushift$getCubes();

    @Accessor("children")
    Map<String, ModelPart> gpushift$getChildren();
}
