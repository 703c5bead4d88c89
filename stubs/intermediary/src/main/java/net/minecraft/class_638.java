// Stand-in for Minecraft's ClientLevel (intermediary class_638): only what GpuShift names.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321 dimension) {
        super(dimension);
    }
}
