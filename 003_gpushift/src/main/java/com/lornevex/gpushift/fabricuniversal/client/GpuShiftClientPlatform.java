/*
 * Loader-specific services the client needs: settings, mod checks, config screen, config folder
 * and loader name.
 */
package com.lornevex.gpushift.fabricuniversal.client;

import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;

import java.nio.file.Path;

import net.minecraft.class_437;

public interface GpuShiftClientPlatform {
    GpuShiftSettings settings();

    boolean isModLoaded(String modId);

    void openConfigScreen(class_437 parent);

    Path configDirectory();

    String loaderName();
}
