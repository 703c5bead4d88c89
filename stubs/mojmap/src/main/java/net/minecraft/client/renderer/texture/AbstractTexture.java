// Stand-in for Minecraft's AbstractTexture (Mojang names): a GL texture, made (white, 1x1 or the given size) when first asked for.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public class AbstractTexture {
    private final int size;
    private int id;

    public AbstractTexture() {
        this(1);
    }

    public AbstractTexture(int size) {
        this.size = size;
    }

    public int getId() {
        if (this.id == 0) {
            this.id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.id);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            // Minecraft's getId only allocates the texture name; this stub also uploads a white
            // size-by-size image.
            int[] white = new int[this.size * this.size];
            java.util.Arrays.fill(white, -1);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, this.size, this.size, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, white);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        return this.id;
    }
}
