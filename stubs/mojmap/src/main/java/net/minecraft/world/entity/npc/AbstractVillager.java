// Stand-in for Minecraft's AbstractVillager (Mojang names): a living entity of the family GpuShift checks; the world spawns it.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractVillager extends LivingEntity {
    public AbstractVillager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
