// Stand-in for Minecraft's TextureManager (Mojang names): one GL texture per location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return this.textures.computeIfAbsent(location, ignored -> new AbstractTexture());
    }
}
