// Stand-in for Minecraft's WorldVersion (Mojang names): only what GpuShift calls.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
