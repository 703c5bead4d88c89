// Stand-in for Forge's ModList: only what GpuShift calls.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> ids;

    public ModList(Set<String> ids) {
        this.ids = Set.copyOf(ids);
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return this.ids.contains(modId);
    }
}
