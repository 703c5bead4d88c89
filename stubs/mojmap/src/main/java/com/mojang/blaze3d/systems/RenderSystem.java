// Stand-in for Blaze3D's RenderSystem: only what GpuShift calls; GL state calls go to GL, the rest is kept here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class RenderSystem {
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final List<RenderCall> QUEUE = new ArrayList<>();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    /**
     * Starts as a fixed perspective that callers mutate in place, while RenderSystem's projection
     * starts as identity and is replaced through setProjectionMatrix.
     */
    private static final Matrix4f PROJECTION = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 1024.0F);
    private static Thread renderThread;
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {
    }

    /** The stand-in world calls this on the thread that owns the GL context, then once per frame. */
    public static void beginFrame() {
        renderThread = Thread.currentThread();
        List<RenderCall> calls = new ArrayList<>(QUEUE);
        QUEUE.clear();
        calls.forEach(RenderCall::execute);
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void recordRenderCall(RenderCall call) {
        QUEUE.add(call);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderTexture(int unit, int texture) {
        // Writes at once from any thread and throws for a unit outside 0 to 11, while RenderSystem
        // ignores such a unit and queues the write off the render thread.
        SHADER_TEXTURES[unit] = texture;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static void activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }

    public static void depthMask(boolean mask) {
        GL11.glDepthMask(mask);
    }
}
