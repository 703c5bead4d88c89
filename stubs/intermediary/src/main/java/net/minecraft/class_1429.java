// Stand-in for Minecraft's Animal (intermediary class_1429): only what GpuShift names.
package net.minecraft;

public class class_1429 extends class_1309 {
    public class_1429(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
