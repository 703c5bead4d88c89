/*
 * Copies eligible quad particles into its own list and draws them as camera-facing quads in one
 * translucent batch. Motion and fading follow elapsed wall-clock time, not game ticks. tryCapture
 * asks the capture policy first, then copies position, velocity, gravity, size, colour, sprite UVs
 * and light out of the particle, and returns true only when it kept it. render drops expired
 * entries, extrapolates each remaining entry and submits a single mesh. The particle list is
 * static and shared by all instances, while the counters reported by stats() belong to each
 * instance.
 */
package com.lornevex.gpushift.client.beta;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.GpuParticleCaptureDecision;
import com.lornevex.gpushift.core.GpuParticleCapturePolicy;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.ParticleCategory;
import com.lornevex.gpushift.core.ParticleCategoryClassifier;
import com.lornevex.gpushift.mixin.beta.ParticleAccessor;
import com.lornevex.gpushift.mixin.beta.TextureSheetParticleAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GpuParticleLayer {
    /**
     * One game tick in nanoseconds at 20 ticks per second. It converts tick lifetimes to wall time
     * and elapsed wall time back to ticks.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;
    /**
     * Static, so every GpuParticleLayer instance adds to, draws, counts and clears the same list.
     */
    private static final List<GpuParticleInstance> PARTICLES = new ArrayList<>();

    private long capturedTotal;
    private long fallbackTotal;
    private long drawnLastFrame;
    /**
     * Reported as DISABLED until the first fallback records a real reason.
     */
    private GpuParticleCaptureDecision lastFallbackReason = GpuParticleCaptureDecision.DISABLED;

    public boolean tryCapture(Particle particle) {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        // The policy runs before the type checks, so a refusal is recorded under the reason the
        // policy returns.
        GpuParticleCaptureDecision decision = preflightDecision(particle, config);
        if (decision != GpuParticleCaptureDecision.CAPTURE) {
            fallback(decision);
            return false;
        }

        // Both types are required: the sprite comes from TextureSheetParticle and the quad size
        // from SingleQuadParticle.
        if (!(particle instanceof TextureSheetParticle textureParticle) || !(particle instanceof SingleQuadParticle quadParticle)) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return false;
        }

        TextureAtlasSprite sprite = ((TextureSheetParticleAccessor) textureParticle).gpushift$getSprite();
        // Without a sprite there are no UVs to copy, so the particle is refused with the
        // unsupported-class reason.
        if (sprite == null) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return false;
        }

        ParticleAccessor access = (ParticleAccessor) particle;
        // Remaining ticks, never below 1. For example, lifetime 20 and age 5 give 15 ticks, or
        // 750,000,000 ns. A particle already at or past its lifetime still gets one tick.
        int remainingLifetime = Math.max(1, access.gpushift$getLifetime() - access.gpushift$getAge());
        // All values are copied into the record now, with size and light taken at partial tick 0.
        // Later changes to the source particle do not affect the captured copy.
        PARTICLES.add(new GpuParticleInstance(
                System.nanoTime(),
                remainingLifetime * NANOS_PER_TICK,
                access.gpushift$getX(),
                access.gpushift$getY(),
                access.gpushift$getZ(),
                access.gpushift$getXd(),
                access.gpushift$getYd(),
                access.gpushift$getZd(),
                access.gpushift$getGravity(),
                quadParticle.getQuadSize(0.0F),
                access.gpushift$getRCol(),
                access.gpushift$getGCol(),
                access.gpushift$getBCol(),
                access.gpushift$getAlpha(),
                sprite.getU0(),
                sprite.getU1(),
                sprite.getV0(),
                sprite.getV1(),
                access.gpushift$invokeGetLightColor(0.0F)
        ));
        capturedTotal++;
        return true;
    }

    public void render(Camera camera, float partialTick) {
        long now = System.nanoTime();
        // Expired entries are removed before the empty check, so a list where every entry has
        // expired draws nothing.
        cleanup(now);
        drawnLastFrame = 0L;
        if (PARTICLES.isEmpty() || camera == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        TextureManager textureManager = minecraft.getTextureManager();
        if (textureManager == null) {
            return;
        }

        // Uses the particle shader and the translucent particle-sheet setup, so all captured
        // particles share one atlas binding and one draw call.
        RenderSystem.setShader(GameRenderer::getParticleShader);
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder buffer = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT.begin(tesselator, textureManager);
        // If the render type yields no builder, the frame is skipped and drawnLastFrame stays at
        // 0.
        if (buffer == null) {
            return;
        }

        // The camera rotation and position are read once per frame and shared by every quad.
        Quaternionf rotation = new Quaternionf(camera.rotation());
        Vec3 cameraPosition = camera.getPosition();
        for (GpuParticleInstance particle : PARTICLES) {
            renderParticle(buffer, particle, now, rotation, cameraPosition);
            drawnLastFrame++;
        }

        // Uploads only when the builder produced a mesh.
        MeshData meshData = buffer.build();
        if (meshData != null) {
            BufferUploader.drawWithShader(meshData);
        }
        // Leaves depth writing on and blending off for whatever renders after this batch.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    public GpuParticleLayerStats stats() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        // Enabled comes from the current config and the live count from the shared list; the
        // totals and the last reason belong to this instance.
        return new GpuParticleLayerStats(
                config.gpuParticleLayerEnabled(),
                PARTICLES.size(),
                capturedTotal,
                fallbackTotal,
                drawnLastFrame,
                lastFallbackReason
        );
    }

    /**
     * capturedTotal, fallbackTotal and lastFallbackReason are kept; only the list and the
     * per-frame count are reset.
     */
    public void clear() {
        PARTICLES.clear();
        drawnLastFrame = 0L;
    }

    /**
     * A null particle counts as an unsupported class. Otherwise, the decision combines the class
     * name, the classifier's category, the config, whether a shader stack is detected, and whether
     * the list is full.
     */
    private GpuParticleCaptureDecision preflightDecision(Particle particle, GpuParticleLayerConfig config) {
        if (particle == null) {
            return GpuParticleCaptureDecision.UNSUPPORTED_CLASS;
        }
        Class<?> particleClass = particle.getClass();
        ParticleCategory category = ParticleCategoryClassifier.classify(particleClass, GpuShiftClientServices.modPresence());
        boolean shaderStack = GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack();
        return GpuParticleCapturePolicy.decide(
                particleClass.getName(),
                category,
                config,
                shaderStack,
                PARTICLES.size() >= config.gpuParticleMaxInstances()
        );
    }

    private void fallback(GpuParticleCaptureDecision reason) {
        fallbackTotal++;
        // A null reason is recorded as UNSUPPORTED_CLASS, so the stats never report null.
        lastFallbackReason = reason == null ? GpuParticleCaptureDecision.UNSUPPORTED_CLASS : reason;
    }

    private void cleanup(long nowNanos) {
        Iterator<GpuParticleInstance> iterator = PARTICLES.iterator();
        while (iterator.hasNext()) {
            GpuParticleInstance particle = iterator.next();
            // An entry expires once the elapsed wall time reaches its lifetime; for example, 15
            // ticks expire 750 ms after capture, even if game ticks run slower or stop.
            if (nowNanos - particle.spawnNanos >= particle.lifetimeNanos) {
                iterator.remove();
            }
        }
    }

    private static void renderParticle(BufferBuilder buffer, GpuParticleInstance particle, long nowNanos, Quaternionf cameraRotation, Vec3 cameraPosition) {
        // Elapsed ticks as a fraction, for example 125 ms gives 2.5. The value is clamped at 0 so
        // it never goes negative.
        double ageTicks = Math.max(0.0D, (nowNanos - particle.spawnNanos) / (double) NANOS_PER_TICK);
        double x = particle.x + particle.xd * ageTicks;
        // Straight-line motion plus a 0.02*gravity*t^2 drop, with no drag. For example, y 10, yd
        // 0, gravity 1 and 2.5 ticks give 10 - 0.125 = 9.875.
        double y = particle.y + particle.yd * ageTicks - 0.02D * particle.gravity * ageTicks * ageTicks;
        double z = particle.z + particle.zd * ageTicks;
        // Fraction of lifetime elapsed, clamped to 0..1. Alpha fades linearly, so halfway through
        // it is half the captured alpha.
        float normalizedAge = Mth.clamp((float) ((double) (nowNanos - particle.spawnNanos) / particle.lifetimeNanos), 0.0F, 1.0F);
        float alpha = particle.alpha * (1.0F - normalizedAge);

        // Subtracts the camera position in double before casting to float, which keeps precision
        // far from the world origin.
        float relativeX = (float) (x - cameraPosition.x());
        float relativeY = (float) (y - cameraPosition.y());
        float relativeZ = (float) (z - cameraPosition.z());

        // Corners (1,-1), (1,1), (-1,1) and (-1,-1) map to UVs (u1,v1), (u1,v0), (u0,v0) and
        // (u0,v1), one quad per particle.
        addVertex(buffer, cameraRotation, relativeX, relativeY, relativeZ, 1.0F, -1.0F, particle.size, particle.u1, particle.v1, particle, alpha);
        addVertex(buffer, cameraRotation, relativeX, relativeY, relativeZ, 1.0F, 1.0F, particle.size, particle.u1, particle.v0, particle, alpha);
        addVertex(buffer, cameraRotation, relativeX, relativeY, relativeZ, -1.0F, 1.0F, particle.size, particle.u0, particle.v0, particle, alpha);
        addVertex(buffer, cameraRotation, relativeX, relativeY, relativeZ, -1.0F, -1.0F, particle.size, particle.u0, particle.v1, particle, alpha);
    }

    private static void addVertex(BufferBuilder buffer, Quaternionf cameraRotation, float x, float y, float z, float cornerX, float cornerY,
                                  float size, float u, float v, GpuParticleInstance particle, float alpha) {
        // The corner offset is rotated by the camera orientation so the quad faces the camera. It
        // is then scaled by size, which acts as a half-width because the corners span -1..1, and
        // moved to the camera-relative position.
        Vector3f vector = new Vector3f(cornerX, cornerY, 0.0F).rotate(cameraRotation).mul(size).add(x, y, z);
        buffer.addVertex(vector.x(), vector.y(), vector.z())
                .setUv(u, v)
                .setColor(particle.r, particle.g, particle.b, alpha)
                .setLight(particle.light);
    }

    /**
     * Snapshot of one captured particle. spawnNanos and lifetimeNanos drive both expiry in cleanup
     * and the fade in renderParticle.
     */
    private record GpuParticleInstance(
            long spawnNanos,
            long lifetimeNanos,
            double x,
            double y,
            double z,
            double xd,
            double yd,
            double zd,
            float gravity,
            float size,
            float r,
            float g,
            float b,
            float alpha,
            float u0,
            float u1,
            float v0,
            float v1,
            int light
    ) {
    }
}
