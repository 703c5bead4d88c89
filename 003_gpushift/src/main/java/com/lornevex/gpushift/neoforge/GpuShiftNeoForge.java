/*
 * NeoForge constructs this class for the mod id gpushift; it registers GpuShiftConfig.SPEC as a
 * client config under the name from GpuShift.tomlConfigFileName, then logs that the loader
 * started.
 */
package com.lornevex.gpushift.neoforge;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.config.GpuShiftConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod("gpushift")
public final class GpuShiftNeoForge {
    public GpuShiftNeoForge(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, GpuShiftConfig.SPEC, GpuShift.tomlConfigFileName());
        GpuShift.LOGGER.info("GpuShift NeoForge loader initialized.");
    }
}
