// Stand-in for Minecraft's AshParticle (Mojang names): a ash particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class AshParticle extends TextureSheetParticle {
    public AshParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
