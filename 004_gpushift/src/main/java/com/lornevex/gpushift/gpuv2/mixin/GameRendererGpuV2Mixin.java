/*
 * Wraps each world render so GPU frame timing starts at its head and stops at its return on the
 * shared runtime singleton. After every shader reload, it also hands the new resource provider to
 * the runtime's own shader reload.
 */
package com.lornevex.gpushift.gpuv2.mixin;

import com.lornevex.gpushift.gpuv2.GpuV2Runtime;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererGpuV2Mixin {
	/**
	 * With require = 0, the mod still loads if this target method is not found, but timing is then
	 * silently skipped.
	 */
	@Inject(
			method = "renderLevel",
			at = @At("HEAD"),
			require = 0
	)
	private void gpushift$beginGpuTimestamp(DeltaTracker deltaTracker, CallbackInfo ci) {
		GpuV2Runtime.INSTANCE.beginGpuFrame();
	}

	@Inject(
			method = "renderLevel",
			at = @At("RETURN"),
			require = 0
	)
	private void gpushift$endGpuTimestamp(DeltaTracker deltaTracker, CallbackInfo ci) {
		// RETURN only fires on a normal return, so an exception inside renderLevel leaves
		// beginGpuFrame without a matching end.
		GpuV2Runtime.INSTANCE.endGpuFrame();
	}

	@Inject(
			method = "reloadShaders",
			at = @At("RETURN"),
			require = 0
	)
	private void gpushift$reloadGpuV2Shader(ResourceProvider provider, CallbackInfo ci) {
		GpuV2Runtime.INSTANCE.reloadShader(provider);
	}
}
