// Stand-in for Minecraft's Camera (Mojang names): only what GpuShift calls; it sits at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    public void setup(Entity entity) {
        this.position = new Vec3(entity.getX(), entity.getY() + 1.62, entity.getZ());
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public Quaternionf rotation() {
        return this.rotation;
    }
}
