// Stand-in for Minecraft's Util (Mojang names): only what GpuShift calls; opening a path prints it.
package net.minecraft;

import java.nio.file.Path;

import standin.mojmap.MojmapWorld;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openPath(Path path) {
            MojmapWorld.host().print("[platform] open " + path.toAbsolutePath());
        }
    }
}
