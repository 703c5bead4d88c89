// Stand-in for Minecraft's Camera (intermediary class_4184): only what GpuShift calls.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    public class_243 position = new class_243(0.0D, 64.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();

    public class_243 method_19326() {
        return this.position;
    }

    public Quaternionf method_23767() {
        return this.rotation;
    }
}
