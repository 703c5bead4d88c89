// Stand-in for Minecraft's LocalPlayer (intermediary class_746): only what GpuShift names.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
