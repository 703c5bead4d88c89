// Stand-in for Minecraft's FlameParticle (Mojang names): a flame particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class FlameParticle extends TextureSheetParticle {
    public FlameParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
