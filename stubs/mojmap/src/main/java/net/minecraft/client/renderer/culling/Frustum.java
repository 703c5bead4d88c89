// Stand-in for Minecraft's Frustum (Mojang names): the view volume handed to EntityRenderDispatcher.shouldRender.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
