// Stand-in for NeoForge's FMLPaths: only what GpuShift calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.mojmap.MojmapWorld;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return MojmapWorld.host().gameDir().resolve("config");
    }
}
