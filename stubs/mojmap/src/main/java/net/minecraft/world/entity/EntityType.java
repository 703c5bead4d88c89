// Stand-in for Minecraft's EntityType (Mojang names): an entity kind with its registry id.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {
    private EntityType() {
    }

    public static <T extends Entity> EntityType<T> register(String id) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), new EntityType<>());
    }
}
