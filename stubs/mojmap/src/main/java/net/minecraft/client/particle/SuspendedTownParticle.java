// Stand-in for Minecraft's SuspendedTownParticle (Mojang names): a suspended town particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SuspendedTownParticle extends TextureSheetParticle {
    public SuspendedTownParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
