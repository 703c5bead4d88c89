/*
 * Mixin accessor interface that lets other code read the listed fields of class_703 and call its
 * getLightColor method by casting a class_703 instance to this interface. Mixin generates each
 * method body when the mixin is applied, and the gpushift$ prefix keeps the generated methods from
 * clashing with members of the target.
 */
package com.lornevex.gpushift.fabricuniversal.mixin.beta;

import net.minecraft.class_638;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_703.class)
public interface ParticleAccessor {
    /**
     * No setters are declared, so callers can read these fields but never change them through this
     * interface.
     */
    @Accessor("level")
    class_638 gpushift$getLevel();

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
     * Calls the target's own getLightColor with the given partial tick and returns its int result
     * unchanged.
     */
    @Invoker("getLightColor")
    int gpushift$invokeGetLightColor(float partialTick);
}
