// Stand-in for Minecraft's TextureAtlas (intermediary class_1059): only what GpuShift names.
package net.minecraft;

public final class class_1059 {
    public static final class_2960 field_17898 = new class_2960("minecraft", "textures/atlas/particles.png");

    private class_1059() {
    }
}
