package com.lornevex.gpushift.mixin.beta;

import com.lornevex.gpushift.core.ContraptionRenderContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sets the {@link ContraptionRenderContext} flag around
 * {@code SimpleSubLevelGroupRenderer.renderGroup(ClientLevel, Collection, AdvancedFbo, Matrix4f,
 * Matrix4f, Vector3d, Quaternionf, float, boolean)}. The target is {@code @Pseudo} since it belongs to an
 * optional mod, and the injects use {@code remap = false}.
 */
@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer", remap = false)
public abstract class SimulatedSubLevelGroupRendererMixin {
  /**
   * This must match the descriptor in the fabricuniversal copy of this mixin, since both hook the
   * same renderGroup overload.
   */
  private static final String RENDER_GROUP =
    "renderGroup(Lnet/minecraft/client/multiplayer/ClientLevel;Ljava/util/Collection;Lfoundry/veil/api/client/render/framebuffer/AdvancedFbo;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lorg/joml/Vector3d;Lorg/joml/Quaternionf;FZ)V";

  /**
   * HEAD runs before any renderGroup code, so the flag is set for everything the group draws.
   */
  @Inject(method = RENDER_GROUP, at = @At("HEAD"), remap = false)
  private static void gpushift$enterSubLevelRender(CallbackInfo ci) {
    ContraptionRenderContext.enter();
  }

  /**
   * This fires at each return. An exception thrown inside renderGroup bypasses this exit().
   */
  @Inject(method = RENDER_GROUP, at = @At("RETURN"), remap = false)
  private static void gpushift$exitSubLevelRender(CallbackInfo ci) {
    ContraptionRenderContext.exit();
  }
}
