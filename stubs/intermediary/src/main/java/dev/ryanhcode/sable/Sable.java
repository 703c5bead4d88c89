// Stand-in for the Sable mod: HELPER.getContaining(level, pos), which GpuShift's Sable compat looks up by reflection.
// The stand-in world puts block positions into its one sub-level.
package dev.ryanhcode.sable;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2382;

public final class Sable {
    public static final Sable HELPER = new Sable();

    private final SubLevel subLevel = new SubLevel(new HashSet<>());

    public SubLevel getContaining(class_1937 level, class_2382 pos) {
        return this.subLevel.blocks().contains(pos) ? this.subLevel : null;
    }

    public void addToSubLevel(class_2382 pos) {
        this.subLevel.blocks().add(pos);
    }

    /** A sub-level: the block positions it holds. */
    public record SubLevel(Set<class_2382> blocks) {
    }
}
