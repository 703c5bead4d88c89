// Stand-in for Minecraft's BlockPos (Mojang names): only what GpuShift calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double distToCenterSqr(Vec3 position) {
        return position.distanceToSqr(new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5));
    }
}
