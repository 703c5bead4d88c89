// Stand-in for Minecraft's ChestBlockEntity (Mojang names): a vanilla block entity class the world places.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ChestBlockEntity extends BlockEntity {
    public ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, Level level) {
        super(type, pos, level);
    }
}
