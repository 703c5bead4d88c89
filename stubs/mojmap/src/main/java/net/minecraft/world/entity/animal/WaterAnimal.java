// Stand-in for Minecraft's WaterAnimal (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WaterAnimal extends LivingEntity {
    public WaterAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
