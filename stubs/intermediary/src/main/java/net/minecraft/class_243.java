// Stand-in for Minecraft's Vec3 (intermediary class_243): only what GpuShift calls.
package net.minecraft;

public record class_243(double x, double y, double z) {
    public double method_10216() {
        return this.x;
    }

    public double method_10214() {
        return this.y;
    }

    public double method_10215() {
        return this.z;
    }
}
