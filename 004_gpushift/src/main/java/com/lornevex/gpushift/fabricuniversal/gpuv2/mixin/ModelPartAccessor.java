/*
 * Exposes the private cubes list and named children map of class_630, so callers can walk its
 * parts without reflection.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_630.class)
public interface ModelPartAccessor {
    @Accessor("cubes")
    List<class_630.class_628> gpushift$getCubes();

    @Accessor("children")
    Map<String, class_630> gpushift$getChildren();
}
