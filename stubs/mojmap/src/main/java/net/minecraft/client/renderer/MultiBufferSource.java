// Stand-in for Minecraft's MultiBufferSource (Mojang names): the buffers a block entity renders into.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
