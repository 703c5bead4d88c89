// Stand-in for the Sable mod: HELPER.getContaining(level, pos), which GpuShift's Sable compat looks up by reflection.
// The stand-in world puts block positions into its one sub-level.
package dev.ryanhcode.sable;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Sable HELPER = new Sable();

    private final SubLevel subLevel = new SubLevel(new HashSet<>());

    public SubLevel getContaining(Level level, Vec3i pos) {
        return this.subLevel.blocks().contains(pos) ? this.subLevel : null;
    }

    /** Puts the block and its neighbours into the sub-level, so that a thing near the block's edge is in it too. */
    public void addToSubLevel(int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    this.subLevel.blocks().add(new Vec3i(x + dx, y + dy, z + dz));
                }
            }
        }
    }

    /** A sub-level: the block positions it holds. */
    public record SubLevel(Set<Vec3i> blocks) {
    }
}
