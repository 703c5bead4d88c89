// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): only what GpuShift calls; a white GL texture of the given size.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_1044 {
    private final int size;
    private int id = -1;

    public class_1044() {
        this(1);
    }

    public class_1044(int size) {
        this.size = size;
    }

    public int method_4624() {
        if (this.id == -1) {
            this.id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.id);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            int[] white = new int[this.size * this.size];
            java.util.Arrays.fill(white, -1);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, this.size, this.size, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, white);
        }
        return this.id;
    }
}
