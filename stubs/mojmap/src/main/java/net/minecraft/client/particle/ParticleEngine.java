// Stand-in for Minecraft's ParticleEngine (Mojang names): adds, ticks and renders particles, each with a CPU cost.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import standin.mojmap.Cost;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private int renderedLastFrame;

    public void add(Particle particle) {
        this.particles.add(particle);
    }

    public void tick() {
        this.particles.forEach(Particle::tick);
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    public void render(Camera camera, float partialTick) {
        for (Particle ignored : this.particles) {
            Cost.spin(Cost.PARTICLE_NANOS);
        }
        this.renderedLastFrame = this.particles.size();
    }

    public void clearParticles() {
        this.particles.clear();
    }

    public int renderedLastFrame() {
        return this.renderedLastFrame;
    }
}
