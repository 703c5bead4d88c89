// Stand-in for Minecraft's TextureAtlas (Mojang names): only what GpuShift names.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private TextureAtlas() {
    }
}
