// Stand-in for Minecraft's FallingLeavesParticle (Mojang names): a falling leaves particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class FallingLeavesParticle extends TextureSheetParticle {
    public FallingLeavesParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
