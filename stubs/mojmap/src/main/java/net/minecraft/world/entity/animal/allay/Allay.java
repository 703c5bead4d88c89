// Stand-in for Minecraft's Allay (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Allay extends LivingEntity {
    public Allay(EntityType<?> type, Level level) {
        super(type, level);
    }
}
