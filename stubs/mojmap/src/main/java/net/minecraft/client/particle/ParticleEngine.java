// Stand-in for Minecraft's ParticleEngine (Mojang names): adds, ticks and renders particles, each with a CPU cost.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Camera;
import standin.mojmap.Cost;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private Map<String, Integer> renderedLastFrame = Map.of();

    public void add(Particle particle) {
        this.particles.add(particle);
    }

    public void tick() {
        this.particles.forEach(Particle::tick);
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    public void render(Camera camera, float partialTick) {
        Map<String, Integer> rendered = new TreeMap<>();
        for (Particle particle : this.particles) {
            Cost.spin(Cost.PARTICLE_NANOS);
            rendered.merge(particle.getClass().getSimpleName(), 1, Integer::sum);
        }
        this.renderedLastFrame = rendered;
    }

    public void clearParticles() {
        this.particles.clear();
    }

    /** Particles rendered in the last frame, by class. */
    public Map<String, Integer> renderedLastFrame() {
        return this.renderedLastFrame;
    }
}
