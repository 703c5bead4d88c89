// Stand-in for Minecraft's ParticleRenderType (Mojang names): only what GpuShift calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public final class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType();

    private ParticleRenderType() {
    }

    /**
     * textureManager is ignored; Minecraft binds the particle atlas and sets blending here.
     */
    public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }
}
