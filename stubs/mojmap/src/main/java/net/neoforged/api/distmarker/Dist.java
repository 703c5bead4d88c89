// Stand-in for NeoForge's Dist: only what GpuShift names.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
