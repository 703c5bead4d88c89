// Stand-in for Minecraft's ParticleRenderType (intermediary class_3999): only what GpuShift calls.
package net.minecraft;

public interface class_3999 {
    class_3999 field_17829 = (tesselator, textureManager) -> tesselator.begin();

    class_287 method_18130(class_289 tesselator, class_1060 textureManager);
}
