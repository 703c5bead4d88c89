// Stand-in for Minecraft's Registry (Mojang names): ids of registered things.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        this.keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return this.keys.get(value);
    }
}
