// Stand-in for Minecraft's Player (intermediary class_1657): only what GpuShift names.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
