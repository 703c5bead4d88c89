// Stand-in for Minecraft's BlockEntityType (Mojang names): a block entity kind with its registry id.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public final class BlockEntityType<T extends BlockEntity> {
    private final ResourceLocation id;

    public BlockEntityType(String id) {
        this.id = ResourceLocation.withDefaultNamespace(id);
    }

    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return type.id;
    }
}
