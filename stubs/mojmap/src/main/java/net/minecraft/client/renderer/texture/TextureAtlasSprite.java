// Stand-in for Minecraft's TextureAtlasSprite (Mojang names): a region of an atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(float getU0, float getU1, float getV0, float getV1) {
    public static final TextureAtlasSprite PARTICLE = new TextureAtlasSprite(0.0F, 0.125F, 0.0F, 0.125F);
}
