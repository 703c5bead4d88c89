// Stand-in for Minecraft's SignBlockEntity (Mojang names): a vanilla block entity class the world places.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, Level level) {
        super(type, pos, level);
    }
}
