// Stand-in for Minecraft's SnowflakeParticle (Mojang names): a snowflake particle; GpuShift's particle policies look for this class name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SnowflakeParticle extends TextureSheetParticle {
    public SnowflakeParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
