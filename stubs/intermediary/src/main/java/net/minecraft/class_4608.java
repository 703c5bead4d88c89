// Stand-in for Minecraft's OverlayTexture (intermediary class_4608): only what GpuShift calls.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_4608 {
    private final class_1044 texture = new class_1044(16);

    public void method_23209() {
        RenderSystem.setShaderTexture(1, this.texture.method_4624());
    }
}
