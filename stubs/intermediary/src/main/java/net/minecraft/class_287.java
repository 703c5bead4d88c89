// Stand-in for Minecraft's BufferBuilder (intermediary class_287): counts the vertices GpuShift adds (CPU side only).
package net.minecraft;

public class class_287 implements class_4588 {
    private int vertices;

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        this.vertices++;
        return this;
    }

    /**
     * Color, UV, overlay, light and normal are ignored; Minecraft's BufferBuilder stores them.
     */
    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    public class_9801 method_60794() {
        return this.vertices == 0 ? null : new class_9801(this.vertices);
    }
}
