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

    public void addToSubLevel(Vec3i pos) {
        this.subLevel.blocks().add(pos);
    }

    /** A sub-level: the block positions it holds. */
    public record SubLevel(Set<Vec3i> blocks) {
    }
}
