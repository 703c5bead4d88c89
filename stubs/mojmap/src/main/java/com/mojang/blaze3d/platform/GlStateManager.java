// Stand-in for Blaze3D's GlStateManager: only what GpuShift calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static int _getActiveTexture() {
        return GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    }
}
