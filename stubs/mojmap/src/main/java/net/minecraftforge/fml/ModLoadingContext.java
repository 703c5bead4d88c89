// Stand-in for Forge's ModLoadingContext: only what GpuShift calls; the stand-in loader loads the registered configs.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<String, ModConfigSpec> configs = new LinkedHashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        this.configs.put(fileName, spec);
    }

    /** Loads each registered config from its file in the config folder, as the NeoForge stand-in does. */
    public void loadConfigs(Path configDir) {
        this.configs.forEach((fileName, spec) -> spec.load(configDir.resolve(fileName)));
    }
}
