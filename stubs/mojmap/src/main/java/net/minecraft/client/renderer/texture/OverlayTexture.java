// Stand-in for Minecraft's OverlayTexture (Mojang names): the hurt/white overlay, bound as shader texture 1.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;

public class OverlayTexture {
    private final AbstractTexture texture = new AbstractTexture(16);

    public void setupOverlayColor() {
        RenderSystem.setShaderTexture(1, this.texture.getId());
    }
}
