// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): shouldRender (method_3950), which GpuShift's mixin joins.
package net.minecraft;

public class class_898 {
    public boolean method_3950(class_1297 entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ) {
        return !entity.method_5767() || entity.method_5851();
    }
}
