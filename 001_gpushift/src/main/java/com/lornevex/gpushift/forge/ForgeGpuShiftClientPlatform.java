/*
 * Supplies the Forge side of the client platform: mod presence checks go to Forge's ModList, the
 * config directory comes from FMLPaths, and one ForgeGpuShiftSettings instance, created with the
 * platform, is returned by every settings() call.
 */
package com.lornevex.gpushift.forge;

import com.lornevex.gpushift.client.GpuShiftClientPlatform;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.core.GpuShiftSettings;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgeGpuShiftClientPlatform implements GpuShiftClientPlatform {
    private final GpuShiftSettings settings = new ForgeGpuShiftSettings();

    @Override
    public GpuShiftSettings settings() {
        return settings;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public void openConfigScreen(Screen parent) {
        // The config screen request opens the beta desktop with the given parent screen.
        GpuShiftBetaHooks.openBetaDesktop(parent);
    }

    @Override
    public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public String loaderName() {
        return "Forge";
    }
}
