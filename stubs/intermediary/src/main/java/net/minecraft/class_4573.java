// Stand-in for Blaze3D's RenderCall (intermediary class_4573): only what GpuShift names.
package net.minecraft;

public interface class_4573 {
    void method_22956();
}
