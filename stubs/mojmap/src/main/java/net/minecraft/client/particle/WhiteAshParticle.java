// Stand-in for Minecraft's WhiteAshParticle (Mojang names): a white ash particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class WhiteAshParticle extends TextureSheetParticle {
    public WhiteAshParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
