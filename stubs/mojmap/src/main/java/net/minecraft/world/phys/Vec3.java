// Stand-in for Minecraft's Vec3 (Mojang names): only what GpuShift calls.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(this.x + dx, this.y + dy, this.z + dz);
    }

    public double distanceToSqr(Vec3 other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
