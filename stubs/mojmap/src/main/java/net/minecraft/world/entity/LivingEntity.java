// Stand-in for Minecraft's LivingEntity (Mojang names): only what GpuShift calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isDeadOrDying() {
        return false;
    }
}
