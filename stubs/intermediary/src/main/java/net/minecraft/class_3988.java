// Stand-in for Minecraft's AbstractVillager (intermediary class_3988): only what GpuShift names.
package net.minecraft;

public class class_3988 extends class_1309 {
    public class_3988(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
