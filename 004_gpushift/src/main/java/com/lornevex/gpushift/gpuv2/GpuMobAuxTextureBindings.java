/*
 * Binds the vanilla overlay and lightmap textures to units 1 and 2 for a draw, then puts the
 * earlier GL state back. open snapshots the active unit, the three shader textures, the vertex
 * array, and the blend, cull and depth state before binding, and close restores that snapshot
 * once. Use it in try-with-resources on the render thread, and read the texture ids from the
 * returned object.
 */
package com.lornevex.gpushift.gpuv2;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

final class GpuMobAuxTextureBindings implements AutoCloseable {
    private final StateSnapshot previous;
    private final int overlayTexture;
    private final int lightTexture;
    private boolean closed;

    private GpuMobAuxTextureBindings(StateSnapshot previous, int overlayTexture, int lightTexture) {
        this.previous = previous;
        this.overlayTexture = overlayTexture;
        this.lightTexture = lightTexture;
    }

    static GpuMobAuxTextureBindings open(Minecraft minecraft) {
        RenderSystem.assertOnRenderThread();
        StateSnapshot previous = StateSnapshot.capture();
        // Any failure after the snapshot restores it before rethrowing, so a partial bind does not
        // leak. A failure during that restore is attached as suppressed rather than replacing the
        // first exception.
        try {
            if (minecraft == null || minecraft.gameRenderer == null) {
                throw new IllegalStateException("Minecraft game renderer is unavailable");
            }
            // The ids are read from shader slots 1 and 2 after these calls, and a zero or negative
            // id in either slot aborts open with the state restored.
            minecraft.gameRenderer.lightTexture().turnOnLightLayer();
            minecraft.gameRenderer.overlayTexture().setupOverlayColor();
            int overlayTexture = RenderSystem.getShaderTexture(1);
            int lightTexture = RenderSystem.getShaderTexture(2);
            if (overlayTexture <= 0 || lightTexture <= 0) {
                throw new IllegalStateException("Vanilla overlay or lightmap texture is unavailable");
            }
            bindTexture2d(1, overlayTexture);
            bindTexture2d(2, lightTexture);
            // bindTexture2d leaves its own unit active, so unit 0 is selected again after binding
            // units 1 and 2.
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            return new GpuMobAuxTextureBindings(previous, overlayTexture, lightTexture);
        } catch (RuntimeException exception) {
            try {
                previous.restore();
            } catch (RuntimeException restoreFailure) {
                exception.addSuppressed(restoreFailure);
            }
            throw exception;
        }
    }

    int overlayTexture() {
        return overlayTexture;
    }

    int lightTexture() {
        return lightTexture;
    }

    @Override
    public void close() {
        // The closed flag makes close idempotent, so a second call cannot reapply the snapshot
        // over state changed since.
        if (closed) {
            return;
        }
        closed = true;
        previous.restore();
    }

    /**
     * Stores the id in RenderSystem's shader texture slot and also binds it on that GL texture
     * unit, which stays active afterwards.
     */
    private static void bindTexture2d(int unit, int texture) {
        RenderSystem.setShaderTexture(unit, texture);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit);
        RenderSystem.bindTexture(texture);
    }

    private record StateSnapshot(
            int activeTexture,
            int texture0,
            int texture1,
            int texture2,
            int vertexArray,
            boolean blend,
            boolean cull,
            boolean depthTest,
            int depthFunction,
            boolean depthMask
    ) {
        static StateSnapshot capture() {
            return new StateSnapshot(
                    GlStateManager._getActiveTexture(),
                    RenderSystem.getShaderTexture(0),
                    RenderSystem.getShaderTexture(1),
                    RenderSystem.getShaderTexture(2),
                    GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
                    GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
            );
        }

        /**
         * The vertex array is restored first and the textures are rebound on units 0 to 2. Only
         * after that is the saved active unit selected, because each bindTexture2d call switches
         * the active unit.
         */
        void restore() {
            GL30.glBindVertexArray(vertexArray);
            bindTexture2d(0, texture0);
            bindTexture2d(1, texture1);
            bindTexture2d(2, texture2);
            RenderSystem.activeTexture(activeTexture);
            setBlend(blend);
            setCull(cull);
            setDepthTest(depthTest);
            RenderSystem.depthFunc(depthFunction);
            RenderSystem.depthMask(depthMask);
        }

        private static void setBlend(boolean enabled) {
            if (enabled) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
        }

        private static void setCull(boolean enabled) {
            if (enabled) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
        }

        private static void setDepthTest(boolean enabled) {
            if (enabled) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
        }
    }
}
