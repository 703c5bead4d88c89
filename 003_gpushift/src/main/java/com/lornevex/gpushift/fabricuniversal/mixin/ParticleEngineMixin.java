/*
 * Hooks the head of class_702's method_3058 and cancels the call when
 * GpuShiftBetaHooks.interceptParticle returns true, so the original method never receives that
 * particle.
 */
package com.lornevex.gpushift.fabricuniversal.mixin;

import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;

import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes every particle added to the ParticleEngine through the governor and the GPU particle backend. */
@Mixin(class_702.class)
public abstract class ParticleEngineMixin {
    @Inject(method = "method_3058", at = @At("HEAD"), cancellable = true)
    private void gpushift$interceptParticle(class_703 particle, CallbackInfo callback) {
        // A false result lets the particle continue through the original method unchanged.
        if (GpuShiftBetaHooks.interceptParticle(particle)) {
            callback.cancel();
        }
    }
}
