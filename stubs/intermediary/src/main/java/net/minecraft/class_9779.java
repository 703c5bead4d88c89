// Stand-in for Minecraft's DeltaTracker (intermediary class_9779): only what GpuShift names.
package net.minecraft;

public class class_9779 {
}
