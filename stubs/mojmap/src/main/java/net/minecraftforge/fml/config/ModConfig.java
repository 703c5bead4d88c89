// Stand-in for Forge's ModConfig: only the config type GpuShift names.
package net.minecraftforge.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        CLIENT
    }
}
