// Stand-in for Minecraft's Vec3i (intermediary class_2382): only what GpuShift calls.
package net.minecraft;

public class class_2382 {
    final int x;
    final int y;
    final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_19770(class_243 pos) {
        double dx = this.x + 0.5D - pos.method_10216();
        double dy = this.y + 0.5D - pos.method_10214();
        double dz = this.z + 0.5D - pos.method_10215();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2382 v && v.x == this.x && v.y == this.y && v.z == this.z;
    }

    @Override
    public int hashCode() {
        // Hash order differs from Minecraft's Vec3i, so hash values differ.
        return (this.x * 31 + this.y) * 31 + this.z;
    }
}
