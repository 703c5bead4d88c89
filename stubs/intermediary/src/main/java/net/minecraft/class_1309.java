// Stand-in for Minecraft's LivingEntity (intermediary class_1309): only what GpuShift calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    public int field_6235;
    public int field_6213;
    public boolean baby;

    public class_1309(class_1299 type, class_1937 level) {
        super(type, level);
    }

    public boolean method_6109() {
        return this.baby;
    }

    public boolean method_29504() {
        return this.field_6213 > 0;
    }
}
