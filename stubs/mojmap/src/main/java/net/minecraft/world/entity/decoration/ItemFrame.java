// Stand-in for Minecraft's ItemFrame (Mojang names): only what GpuShift calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private final boolean framedMap;

    public ItemFrame(EntityType<?> type, Level level, boolean framedMap) {
        super(type, level);
        this.framedMap = framedMap;
    }

    /**
     * Fixed at construction here; Minecraft checks the framed item for a filled map.
     */
    public boolean hasFramedMap() {
        return this.framedMap;
    }
}
