// Stand-in for Minecraft's GameRenderer (Mojang names): renderLevel and reloadShaders (GpuShift's mixin targets), drawing the level plainly.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceProvider;

import standin.mojmap.MojmapWorld;

public class GameRenderer {
    private static ShaderInstance particleShader;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private final OverlayTexture overlayTexture = new OverlayTexture();

    public static ShaderInstance getParticleShader() {
        return particleShader;
    }

    public LightTexture lightTexture() {
        return this.lightTexture;
    }

    public OverlayTexture overlayTexture() {
        return this.overlayTexture;
    }

    public void reloadShaders(ResourceProvider provider) {
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        this.mainCamera.setup(Minecraft.getInstance().player);
        MojmapWorld.renderLevel(this.mainCamera, deltaTracker);
    }
}
