// Stand-in for Minecraft's DeltaTracker (Mojang names): only what GpuShift calls.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
