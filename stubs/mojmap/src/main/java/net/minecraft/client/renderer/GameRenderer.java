// Stand-in for Minecraft's GameRenderer (Mojang names): renderLevel and reloadShaders (GpuShift's mixin targets), drawing the level plainly.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;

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

    /** Clears the window, turns the lightmap on and draws the level from the camera at the player's eyes. */
    public void renderLevel(DeltaTracker deltaTracker) {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        this.lightTexture.turnOnLightLayer();
        this.mainCamera.setup(Minecraft.getInstance().player);
        MojmapWorld.renderLevel(this.mainCamera, deltaTracker);
    }
}
