// Stand-in for Minecraft's TextureSheetParticle (intermediary class_4003): the sprite field GpuShift's accessor names.
package net.minecraft;

public class class_4003 extends class_3940 {
    /**
     * Minecraft leaves this null until a sprite is set.
     */
    protected class_1058 sprite = new class_1058(0.0F, 1.0F, 0.0F, 1.0F);

    protected class_4003(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
