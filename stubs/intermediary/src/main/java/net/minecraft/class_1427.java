// Stand-in for Minecraft's AbstractGolem (intermediary class_1427): only what GpuShift names.
package net.minecraft;

public class class_1427 extends class_1309 {
    public class_1427(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
