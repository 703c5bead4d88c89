// Stand-in for Minecraft's MultiBufferSource (intermediary class_4597): the type BlockEntityRenderDispatcher.render takes.
package net.minecraft;

public interface class_4597 {
}
