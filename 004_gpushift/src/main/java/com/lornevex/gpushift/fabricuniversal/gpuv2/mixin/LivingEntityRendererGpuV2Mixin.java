/*
 * Redirects the method_2828 model call inside class_922's method_4054 to
 * GpuV2Runtime.captureMobBase, and makes the original call with the same arguments only when
 * captureMobBase returns false.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.mixin;

import com.lornevex.gpushift.fabricuniversal.gpuv2.GpuV2Runtime;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_922.class)
public abstract class LivingEntityRendererGpuV2Mixin {
    @Redirect(method = "method_4054", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_583;method_2828(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"))
    private void gpushift$captureMobBase(class_583<?> model, class_4587 poseStack, class_4588 consumer, int light, int overlay,
                                         int color, class_1309 entity) {
        // The class_1309 parameter is captured from method_4054's own arguments. The vertex
        // consumer is never passed to captureMobBase, only to the fallback draw.
        if (!GpuV2Runtime.INSTANCE.captureMobBase((class_922<?, ?>) (Object) this, model, entity, poseStack, light, overlay, color)) {
            model.method_2828(poseStack, consumer, light, overlay, color);
        }
    }
}
