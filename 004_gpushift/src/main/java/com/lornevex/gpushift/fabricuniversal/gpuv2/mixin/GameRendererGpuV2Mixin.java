/*
 * Hooks renderLevel and reloadShaders of class_757 to drive the GpuV2 runtime. The start and
 * return of each renderLevel call bracket one GPU frame, and a shader reload passes the new
 * resources on to the runtime.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.mixin;

import com.lornevex.gpushift.fabricuniversal.gpuv2.GpuV2Runtime;

import net.minecraft.class_5912;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererGpuV2Mixin {
    /**
     * require = 0 lets the game load even if this target is not found, in which case the hook
     * never runs.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"), require = 0)
    private void gpushift$beginGpuTimestamp(class_9779 deltaTracker, CallbackInfo callback) {
        GpuV2Runtime.INSTANCE.beginGpuFrame();
    }

    @Inject(method = "renderLevel", at = @At("RETURN"), require = 0)
    private void gpushift$endGpuTimestamp(class_9779 deltaTracker, CallbackInfo callback) {
        GpuV2Runtime.INSTANCE.endGpuFrame();
    }

    @Inject(method = "reloadShaders", at = @At("RETURN"), require = 0)
    private void gpushift$reloadGpuV2Shader(class_5912 resources, CallbackInfo callback) {
        GpuV2Runtime.INSTANCE.reloadShader(resources);
    }
}
