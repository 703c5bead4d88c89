// Stand-in for Minecraft's NarrationElementOutput (intermediary class_6382): only what GpuShift names.
package net.minecraft;

public interface class_6382 {
}
