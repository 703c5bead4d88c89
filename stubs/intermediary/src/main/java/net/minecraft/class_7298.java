// Stand-in for Minecraft's Allay (intermediary class_7298): only what GpuShift names.
package net.minecraft;

public class class_7298 extends class_1309 {
    public class_7298(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
