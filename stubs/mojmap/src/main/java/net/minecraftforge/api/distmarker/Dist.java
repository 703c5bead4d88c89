// Stand-in for Forge's Dist: only what GpuShift names.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
