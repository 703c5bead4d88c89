// Stand-in for Minecraft's ResourceKey (Mojang names): only what GpuShift calls.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
