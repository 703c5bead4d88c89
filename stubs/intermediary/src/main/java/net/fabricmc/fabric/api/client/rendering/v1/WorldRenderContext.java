// Stand-in for Fabric API's WorldRenderContext: only what GpuShift calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;

public interface WorldRenderContext {
    class_4184 camera();
}
