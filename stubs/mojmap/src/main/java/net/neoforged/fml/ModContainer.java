// Stand-in for NeoForge's ModContainer: only what GpuShift calls; the stand-in loader reads back what was registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        this.configs.add(new ModConfig(type, spec, fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        this.extensionPoints.put(point, extension);
    }

    public List<ModConfig> configs() {
        return this.configs;
    }

    /**
     * Gives null for an unregistered point; NeoForge's getCustomExtension gives an empty Optional
     * instead.
     */
    public <T> T extensionPoint(Class<T> point) {
        return point.cast(this.extensionPoints.get(point));
    }
}
