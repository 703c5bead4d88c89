// Stand-in for Forge's FMLPaths: only what GpuShift calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

import standin.mojmap.MojmapWorld;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return MojmapWorld.host().gameDir().resolve("config");
    }
}
