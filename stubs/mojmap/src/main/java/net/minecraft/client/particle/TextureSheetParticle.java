// Stand-in for Minecraft's TextureSheetParticle (Mojang names): a quad particle drawn from a sprite of the particle atlas.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        // This stub always sets a sprite; Minecraft leaves it unset until one is picked.
        this.sprite = TextureAtlasSprite.PARTICLE;
    }
}
