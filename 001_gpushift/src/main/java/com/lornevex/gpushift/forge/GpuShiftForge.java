/*
 * Forge entry point for the mod id gpushift: its constructor registers GpuShiftConfig.SPEC as a
 * client config under GpuShift's TOML file name, runs client initialization, and logs.
 */
package com.lornevex.gpushift.forge;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClient;
import com.lornevex.gpushift.config.GpuShiftConfig;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("gpushift")
public final class GpuShiftForge {
    public GpuShiftForge() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, GpuShiftConfig.SPEC, GpuShift.tomlConfigFileName());
        // safeRunWhenOn with Dist.CLIENT runs GpuShiftClient::initialize only on the client
        // distribution.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) GpuShiftClient::initialize);
        GpuShift.LOGGER.info("GpuShift Forge loader initialized.");
    }
}
