/*
 * Injects at the head of class_824's method_3555. The whole call is cancelled when
 * GpuShiftBetaHooks.shouldCullBlockEntity returns true; otherwise the original method runs
 * unchanged.
 */
package com.lornevex.gpushift.fabricuniversal.mixin;

import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;

import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips far budgeted block entities through the block-entity budget. */
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {
    @Inject(method = "method_3555", at = @At("HEAD"), cancellable = true)
    private void gpushift$render(class_2586 blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource, CallbackInfo callback) {
        // The decision is made again on each call, and cancelling at the head means none of the
        // original body runs for that block entity.
        if (GpuShiftBetaHooks.shouldCullBlockEntity(blockEntity)) {
            callback.cancel();
        }
    }
}
