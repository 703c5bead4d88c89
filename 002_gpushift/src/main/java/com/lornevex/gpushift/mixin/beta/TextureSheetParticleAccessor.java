/*
 * Mixin accessor that reads the atlas sprite stored in a TextureSheetParticle's sprite field,
 * which is otherwise not exposed.
 */
package com.lornevex.gpushift.mixin.beta;

import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureSheetParticle.class)
public interface TextureSheetParticleAccessor {
	@Accessor("sprite")
	TextureAtlasSprite gpushift$getSprite();
}
