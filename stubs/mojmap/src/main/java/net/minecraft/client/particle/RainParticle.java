// Stand-in for Minecraft's RainParticle (Mojang names): a rain particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class RainParticle extends TextureSheetParticle {
    public RainParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
