// Stand-in for Minecraft's CritParticle (Mojang names): a critical hit particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class CritParticle extends TextureSheetParticle {
    public CritParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
