// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): only what GpuShift calls.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_1044 {
    private int id = -1;

    public int method_4624() {
        if (this.id == -1) {
            this.id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.id);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 1, 1, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, new int[] {-1});
        }
        return this.id;
    }
}
