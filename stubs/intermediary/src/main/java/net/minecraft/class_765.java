// Stand-in for Minecraft's LightTexture (intermediary class_765): only what GpuShift calls.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_765 {
    private final class_1044 texture = new class_1044(16);

    public void method_3316() {
        RenderSystem.setShaderTexture(2, this.texture.method_4624());
    }
}
