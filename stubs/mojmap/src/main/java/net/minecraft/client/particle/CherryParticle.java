// Stand-in for Minecraft's CherryParticle (Mojang names): a cherry leaves particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class CherryParticle extends TextureSheetParticle {
    public CherryParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
