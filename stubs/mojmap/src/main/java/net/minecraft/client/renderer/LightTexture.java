// Stand-in for Minecraft's LightTexture (Mojang names): the lightmap, bound as shader texture 2.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.texture.AbstractTexture;

public class LightTexture {
    private final AbstractTexture texture = new AbstractTexture(16);

    public void turnOnLightLayer() {
        RenderSystem.setShaderTexture(2, this.texture.getId());
    }
}
