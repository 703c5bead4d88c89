// Stand-in for Fabric Loader's FabricLoader: only what GpuShift calls. The stand-in world sets the instance up.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path configDir;
    private final Set<String> mods;

    public FabricLoader(Path configDir, Set<String> mods) {
        this.configDir = configDir;
        this.mods = mods;
        instance = this;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public boolean isModLoaded(String modId) {
        return this.mods.contains(modId);
    }

    public Path getConfigDir() {
        return this.configDir;
    }
}
