/*
 * Turns a true result of shouldRender into false when the client runtime culls a living entity or
 * the beta hooks cull an item frame, so this hook can only hide entities that vanilla would draw
 * and never shows ones it hid.
 */
package com.lornevex.gpushift.mixin;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips visible living entities and item frames that the entity budget or the item-frame budget culls. */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private void gpushift$budgetEntity(Entity entity, Frustum frustum, double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir) {
        // The vanilla result is tested first, so the cull queries are asked only about entities
        // vanilla would render. An entity that is neither living nor an item frame keeps vanilla's
        // answer.
        if (cir.getReturnValueZ()
                && (entity instanceof LivingEntity living && GpuShiftClientRuntime.INSTANCE.shouldCullLivingEntity(living)
                || entity instanceof ItemFrame itemFrame && GpuShiftBetaHooks.shouldCullItemFrame(itemFrame))) {
            cir.setReturnValue(false);
        }
    }
}
