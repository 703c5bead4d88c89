// Stand-in for Minecraft's TerrainParticle (Mojang names): a block crack particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class TerrainParticle extends TextureSheetParticle {
    public TerrainParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
