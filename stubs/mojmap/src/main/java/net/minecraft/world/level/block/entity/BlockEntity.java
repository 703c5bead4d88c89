// Stand-in for Minecraft's BlockEntity (Mojang names): only what GpuShift calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private final Level level;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, Level level) {
        this.type = type;
        this.pos = pos;
        this.level = level;
    }

    public BlockEntityType<?> getType() {
        return this.type;
    }

    public BlockPos getBlockPos() {
        return this.pos;
    }

    /**
     * Constructor-set here; Minecraft sets it later, so it may be null.
     */
    public Level getLevel() {
        return this.level;
    }
}
