// Stand-in for Minecraft's SuspendedParticle (Mojang names): a suspended particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SuspendedParticle extends TextureSheetParticle {
    public SuspendedParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
