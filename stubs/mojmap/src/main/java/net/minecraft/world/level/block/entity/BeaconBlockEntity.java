// Stand-in for Minecraft's BeaconBlockEntity (Mojang names): a vanilla block entity class the world places.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BeaconBlockEntity extends BlockEntity {
    public BeaconBlockEntity(BlockEntityType<?> type, BlockPos pos, Level level) {
        super(type, pos, level);
    }
}
