/*
 * Injects at the head of class_898's method_3950, a Boolean-returning method. It forces false for
 * entities the hooks choose to cull. When nothing is set, the original check decides.
 */
package com.lornevex.gpushift.fabricuniversal.mixin;

import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1533;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips far item frames and living entities through the item-frame budget and the entity budget. */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {
    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
    private void gpushift$shouldRender(class_1297 entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ,
            CallbackInfoReturnable<Boolean> callback) {
        // class_1533 is tested first, so those instances reach only shouldCullItemFrame. Entities
        // that are neither class_1533 nor class_1309 are never culled here.
        boolean cull = entity instanceof class_1533 itemFrame
                ? GpuShiftBetaHooks.shouldCullItemFrame(itemFrame)
                : entity instanceof class_1309 living && GpuShiftClientRuntime.INSTANCE.shouldCullLivingEntity(living);
        if (cull) {
            // On a cancellable inject, setReturnValue sets the result and also skips the rest of
            // the original method.
            callback.setReturnValue(false);
        }
    }
}
