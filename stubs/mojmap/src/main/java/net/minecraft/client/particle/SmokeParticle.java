// Stand-in for Minecraft's SmokeParticle (Mojang names): a smoke particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SmokeParticle extends TextureSheetParticle {
    public SmokeParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
