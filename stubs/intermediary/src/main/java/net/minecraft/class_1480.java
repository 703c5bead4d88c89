// Stand-in for Minecraft's WaterAnimal (intermediary class_1480): only what GpuShift names.
package net.minecraft;

public class class_1480 extends class_1309 {
    public class_1480(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
