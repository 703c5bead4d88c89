// Stand-in for Minecraft's ItemFrame (intermediary class_1533): only what GpuShift calls.
package net.minecraft;

public class class_1533 extends class_1297 {
    public boolean framedMap;

    public class_1533(class_1299 type, class_1937 level) {
        super(type, level);
    }

    public boolean method_43273() {
        return this.framedMap;
    }
}
