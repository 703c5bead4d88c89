// Stand-in for Minecraft's Entity (intermediary class_1297): only what GpuShift calls; the stand-in world sets the fields.
package net.minecraft;

public class class_1297 {
    private static int nextId = 1;
    private final class_1299 type;
    private final int id = nextId++;
    public int field_6012;
    public class_1937 level;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;
    public boolean glowing;
    public boolean customName;
    public boolean invisible;
    public class_1297 vehicle;
    public class_1297 passenger;

    public class_1297(class_1299 type, class_1937 level) {
        this.type = type;
        this.level = level;
    }

    public int method_5628() {
        return this.id;
    }

    public class_1937 method_37908() {
        return this.level;
    }

    public class_1299 method_5864() {
        return this.type;
    }

    public double method_5858(class_1297 other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5851() {
        return this.glowing;
    }

    public boolean method_16914() {
        return this.customName;
    }

    public boolean method_5765() {
        return this.vehicle != null;
    }

    public boolean method_5782() {
        return this.passenger != null;
    }

    public boolean method_5767() {
        return this.invisible;
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public float method_36454() {
        return this.yRot;
    }

    public float method_36455() {
        return this.xRot;
    }

    public class_243 method_19538() {
        return new class_243(this.x, this.y, this.z);
    }
}
