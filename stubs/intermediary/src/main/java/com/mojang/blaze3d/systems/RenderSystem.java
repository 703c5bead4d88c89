// Stand-in for Blaze3D's RenderSystem (intermediary world): only what GpuShift calls; GL state calls go to GL for real.
package com.mojang.blaze3d.systems;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Supplier;

import net.minecraft.class_4573;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class RenderSystem {
    private static final Queue<class_4573> RENDER_CALLS = new ArrayDeque<>();
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static Thread renderThread;
    private static Supplier<class_5944> shader;

    private RenderSystem() {
    }

    /** Called by the stand-in world on the thread that owns the GL context. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    /** Runs the queued render calls (the stand-in world does it at the start of each frame). */
    public static void replayQueue() {
        while (!RENDER_CALLS.isEmpty()) {
            RENDER_CALLS.poll().method_22956();
        }
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void recordRenderCall(class_4573 call) {
        RENDER_CALLS.add(call);
    }

    public static void setShader(Supplier<class_5944> supplier) {
        // The supplier is stored without being called, whereas Blaze3D's setShader calls it at
        // once on the render thread.
        shader = supplier;
    }

    public static Matrix4f getModelViewMatrix() {
        // Nothing here sets this matrix, so it stays the identity, whereas the game loads its
        // camera matrices every frame.
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static void activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void depthMask(boolean mask) {
        GL11.glDepthMask(mask);
    }

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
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

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }
}
