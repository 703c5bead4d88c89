// Stand-in for NeoForge's ModConfig: a registered config file of a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public void load(Path configDir) {
        this.spec.load(configDir.resolve(this.fileName));
    }

    public enum Type {
        CLIENT
    }
}
