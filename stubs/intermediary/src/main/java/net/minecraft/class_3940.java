// Stand-in for Minecraft's SingleQuadParticle (intermediary class_3940): only what GpuShift calls.
package net.minecraft;

public class class_3940 extends class_703 {
    protected float quadSize = 0.1F;

    protected class_3940(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public float method_18132(float partialTick) {
        return this.quadSize;
    }
}
