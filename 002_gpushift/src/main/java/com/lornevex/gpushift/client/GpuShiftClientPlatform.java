/*
 * Loader-specific services for the client runtime: settings, mod checks, opening the config
 * screen, the config directory and the loader name.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.core.GpuShiftSettings;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;

public interface GpuShiftClientPlatform {
    GpuShiftSettings settings();

    boolean isModLoaded(String modId);

    void openConfigScreen(Screen parent);

    Path configDirectory();

    String loaderName();
}
