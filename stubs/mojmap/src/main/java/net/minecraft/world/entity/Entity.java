// Stand-in for Minecraft's Entity (Mojang names): only what GpuShift calls, plus what the stand-in world sets.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private final Level level;
    private final int id = nextId++;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private Component customName;
    private boolean glowing;
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void tick() {
        this.tickCount++;
    }

    public int getId() {
        return this.id;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x();
    }

    public double getY() {
        return this.position.y();
    }

    public double getZ() {
        return this.position.z();
    }

    /**
     * Fixed at zero in this stub, where Minecraft's Entity returns its current yaw (and getXRot
     * its pitch).
     */
    public float getYRot() {
        return 0.0F;
    }

    public float getXRot() {
        return 0.0F;
    }

    public double distanceToSqr(Entity other) {
        return this.position.distanceToSqr(other.position);
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return this.glowing;
    }

    /**
     * Always false here, where Minecraft's Entity reads its invisible flag.
     */
    public boolean isInvisible() {
        return false;
    }

    /**
     * Skips the game's checks and never leaves an earlier vehicle first.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }
}
