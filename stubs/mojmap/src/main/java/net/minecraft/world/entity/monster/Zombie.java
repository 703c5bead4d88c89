// Stand-in for Minecraft's Zombie (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
    public Zombie(EntityType<?> type, Level level) {
        super(type, level);
    }
}
