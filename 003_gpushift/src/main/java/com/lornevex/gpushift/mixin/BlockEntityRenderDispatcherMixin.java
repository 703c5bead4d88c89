/*
 * Cancels BlockEntityRenderDispatcher.render at its start when
 * GpuShiftBetaHooks.shouldCullBlockEntity returns true, so none of that render call runs. The
 * partial tick, pose stack and buffer source are unused here and only match the target signature.
 */
package com.lornevex.gpushift.mixin;

import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips far budgeted block entities through the block-entity budget. */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void gpushift$budgetBlockEntity(BlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            CallbackInfo ci) {
        // The hook is asked on every render call, so a block entity culled in one frame is checked
        // again the next time it renders.
        if (GpuShiftBetaHooks.shouldCullBlockEntity(blockEntity)) {
            ci.cancel();
        }
    }
}
