// Stand-in for Minecraft's Particle (Mojang names): the fields and methods GpuShift's accessors name; ticking ages it.
package net.minecraft.client.particle;

import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle implements ParticleExtension {
    /** Ticks a stand-in particle lives. */
    public static final int TICKS_ALIVE = 20;
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected int age;
    protected int lifetime = TICKS_ALIVE;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Unlike Minecraft, no collision or friction applies.
     */
    public void tick() {
        this.age++;
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        this.yd -= 0.04 * this.gravity;
    }

    public boolean isAlive() {
        return this.age < this.lifetime;
    }

    /**
     * A fixed full-bright value here; Minecraft reads the light at the particle's position.
     */
    protected int getLightColor(float partialTick) {
        return 0x00F000F0;
    }
}
