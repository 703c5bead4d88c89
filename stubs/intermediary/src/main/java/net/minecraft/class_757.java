// Stand-in for Minecraft's GameRenderer (intermediary class_757): what GpuShift calls, and renderLevel / reloadShaders under the names its mixin gives.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

import standin.intermediary.IntermediaryWorld;

public class class_757 {
    private final class_765 lightTexture = new class_765();
    private final class_4608 overlayTexture = new class_4608();

    public static class_5944 method_34546() {
        return null;
    }

    public class_765 method_22974() {
        return this.lightTexture;
    }

    public class_4608 method_22975() {
        return this.overlayTexture;
    }

    /** Clears the window, sets a 70 degree perspective looking down -Z from the camera, turns the lightmap on and draws the level. */
    public void renderLevel(class_9779 deltaTracker) {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        class_1041 window = class_310.method_1551().method_22683();
        RenderSystem.getProjectionMatrix().setPerspective((float) Math.toRadians(70.0D), (float) window.method_4489() / window.method_4506(), 0.05F, 512.0F);
        this.lightTexture.method_3316();
        IntermediaryWorld.renderLevel();
    }

    public void reloadShaders(class_5912 resources) {
    }
}
