// Stand-in for Minecraft's AmbientCreature (intermediary class_1421): only what GpuShift names.
package net.minecraft;

public class class_1421 extends class_1309 {
    public class_1421(class_1299 type, class_1937 level) {
        super(type, level);
    }
}
