// Stand-in for Minecraft's TextureAtlasSprite (intermediary class_1058): only what GpuShift calls.
package net.minecraft;

public record class_1058(float u0, float u1, float v0, float v1) {
    public float method_4594() {
        return this.u0;
    }

    public float method_4577() {
        return this.u1;
    }

    public float method_4593() {
        return this.v0;
    }

    public float method_4575() {
        return this.v1;
    }
}
