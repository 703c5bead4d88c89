/*
 * Mixin accessor that lets callers read the sprite field of a class_4003 as a class_1058 by
 * casting the instance to this interface.
 */
package com.lornevex.gpushift.fabricuniversal.mixin.beta;

import net.minecraft.class_1058;
import net.minecraft.class_4003;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4003.class)
public interface TextureSheetParticleAccessor {
    @Accessor("sprite")
    class_1058 gpushift$getSprite();
}
