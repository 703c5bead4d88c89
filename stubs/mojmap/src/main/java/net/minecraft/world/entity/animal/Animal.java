// Stand-in for Minecraft's Animal (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    public Animal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
