/*
 * Adapts the client platform interface to NeoForge. Mod checks go to ModList and the config
 * directory comes from FMLPaths. Settings come from one NeoForgeGpuShiftSettings instance held for
 * the platform's lifetime.
 */
package com.lornevex.gpushift.neoforge;

import com.lornevex.gpushift.client.GpuShiftClientPlatform;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.core.GpuShiftSettings;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class NeoForgeGpuShiftClientPlatform implements GpuShiftClientPlatform {
	private final GpuShiftSettings settings = new NeoForgeGpuShiftSettings();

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
		// The config screen is always the beta desktop, opened with the given parent.
		GpuShiftBetaHooks.openBetaDesktop(parent);
	}

	@Override
	public Path configDirectory() {
		return FMLPaths.CONFIGDIR.get();
	}

	@Override
	public String loaderName() {
		return "NeoForge";
	}
}
