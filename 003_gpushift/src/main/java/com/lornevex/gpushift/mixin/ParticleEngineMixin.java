/*
 * When the beta hooks capture a particle, add is cancelled at its head, so the engine does not
 * also store that particle. A false from tryCaptureParticle leaves add to run unchanged.
 */
package com.lornevex.gpushift.mixin;

import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes every particle added to the ParticleEngine through the governor and the GPU particle backend. */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {
    @Inject(method = "add", at = @At("HEAD"), cancellable = true)
    private void gpushift$captureParticle(Particle particle, CallbackInfo ci) {
        if (GpuShiftBetaHooks.tryCaptureParticle(particle)) {
            ci.cancel();
        }
    }
}
