/*
 * Adapts the shared client platform interface to the Fabric loader. Settings come from the
 * injected FabricGpuShiftSettings, mod detection and the config directory are read from
 * FabricLoader on each call, and config screen requests open the beta desktop with the caller's
 * screen as parent.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientPlatform;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_437;

public final class FabricGpuShiftClientPlatform implements GpuShiftClientPlatform {
    /**
     * The same object the client initializer hands to the beta services, so changes made through
     * settings() reach them too.
     */
    private final FabricGpuShiftSettings settings;

    public FabricGpuShiftClientPlatform(FabricGpuShiftSettings settings) {
        this.settings = settings;
    }

    @Override
    public GpuShiftSettings settings() {
        return this.settings;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public void openConfigScreen(class_437 parent) {
        GpuShiftBetaHooks.openBetaDesktop(parent);
    }

    @Override
    public Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public String loaderName() {
        return "Fabric";
    }
}
