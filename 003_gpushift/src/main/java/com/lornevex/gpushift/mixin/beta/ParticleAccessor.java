/*
 * Mixin accessor that lets other code read a Particle's ClientLevel and the other listed fields,
 * and call its getLightColor, by casting a Particle to this interface. Each method reads or calls
 * the member named in its annotation, so nothing here holds state of its own.
 */
package com.lornevex.gpushift.mixin.beta;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Each annotation string must match a field or method name present on Particle at runtime, or the
 * mixin cannot be applied.
 */
@Mixin(Particle.class)
public interface ParticleAccessor {
    @Accessor("level")
    ClientLevel gpushift$getLevel();

    @Accessor("x")
    double gpushift$getX();

    @Accessor("y")
    double gpushift$getY();

    @Accessor("z")
    double gpushift$getZ();

    @Accessor("xd")
    double gpushift$getXd();

    @Accessor("yd")
    double gpushift$getYd();

    @Accessor("zd")
    double gpushift$getZd();

    @Accessor("gravity")
    float gpushift$getGravity();

    @Accessor("rCol")
    float gpushift$getRCol();

    @Accessor("gCol")
    float gpushift$getGCol();

    @Accessor("bCol")
    float gpushift$getBCol();

    @Accessor("alpha")
    float gpushift$getAlpha();

    @Accessor("age")
    int gpushift$getAge();

    @Accessor("lifetime")
    int gpushift$getLifetime();

    /**
     * Forwards the partial tick to Particle's getLightColor and returns its packed int light
     * value.
     */
    @Invoker("getLightColor")
    int gpushift$invokeGetLightColor(float partialTick);
}
