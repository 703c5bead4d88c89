// Stand-in for Minecraft's BannerBlockEntity (Mojang names): a vanilla block entity class the world places.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockEntityType<?> type, BlockPos pos, Level level) {
        super(type, pos, level);
    }
}
