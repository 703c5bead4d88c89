// Stand-in for Minecraft's AmbientCreature (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AmbientCreature extends LivingEntity {
    public AmbientCreature(EntityType<?> type, Level level) {
        super(type, level);
    }
}
