// Stand-in for Minecraft's Particle (intermediary class_703): the members GpuShift's accessors name (x, xd, level, ...) and what the world ticks.
package net.minecraft;

import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;

public class class_703 implements ParticleExtension {
    /** Ticks a stand-in particle lives. */
    public static final int TICKS_ALIVE = 20;
    protected final class_638 level;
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

    protected class_703(class_638 level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    /** One client tick: moves and ages the particle; false once it has expired. */
    public boolean tickAlive() {
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        this.yd -= 0.04D * this.gravity;
        return ++this.age < this.lifetime;
    }
}
