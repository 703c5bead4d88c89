// Stand-in for Minecraft's BuiltInRegistries (Mojang names): only what GpuShift calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    /**
     * Unregistered types give null here; Minecraft's entity type registry gives its default key.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    private BuiltInRegistries() {
    }
}
