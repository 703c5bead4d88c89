// Stand-in for Minecraft's HitResult (Mojang names): the type of Minecraft.hitResult.
package net.minecraft.world.phys;

public abstract class HitResult {
}
