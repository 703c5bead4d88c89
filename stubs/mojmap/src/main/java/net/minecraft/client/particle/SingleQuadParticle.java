// Stand-in for Minecraft's SingleQuadParticle (Mojang names): only what GpuShift calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed at 0.1 in this stub; Minecraft gives each particle a random size.
     */
    protected float quadSize = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public float getQuadSize(float partialTick) {
        return this.quadSize;
    }
}
