// Stand-in for Minecraft's NarrationElementOutput (Mojang names): only what GpuShift names.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
