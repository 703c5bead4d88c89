/*
 * Copies vanilla billboard particles into a list of fixed snapshots and redraws them each frame by
 * extrapolating motion from the captured values. tryCapture asks the capture policy first, then
 * reads position, velocity, gravity, size, colour, sprite UVs and light through accessor mixins
 * into a record kept in a static list that every instance of the layer shares. render drops
 * expired entries first, then builds one camera-facing quad per remaining record into a single
 * buffer and draws it. Counters for captures, fallbacks and last-frame draws feed stats(); clear()
 * empties the list but keeps the running totals.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleCaptureDecision;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleCapturePolicy;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.ParticleCategory;
import com.lornevex.gpushift.fabricuniversal.core.ParticleCategoryClassifier;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.ParticleAccessor;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.TextureSheetParticleAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1060;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3940;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_703;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GpuParticleLayer {
    /**
     * One tick is 50 ms, so 20 ticks make one second of extrapolated motion.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;
    /**
     * Static, so every layer instance reads and writes the same particle list, while the counters
     * below belong to each instance.
     */
    private static final List<GpuParticleInstance> PARTICLES = new ArrayList<>();

    private long capturedTotal;
    private long fallbackTotal;
    private long drawnLastFrame;
    /**
     * Stays DISABLED until the first fallback, then holds the reason of the most recent one.
     */
    private GpuParticleCaptureDecision lastFallbackReason = GpuParticleCaptureDecision.DISABLED;

    /**
     * Returns true only when a snapshot was stored; every false return has first counted a
     * fallback and recorded its reason.
     */
    public boolean tryCapture(class_703 particle) {
        var config = GpuParticleBetaServices.config();
        var decision = preflightDecision(particle, config);
        if (decision != GpuParticleCaptureDecision.CAPTURE) {
            fallback(decision);
            return false;
        }
        // Only particles that are both class_4003 and class_3940 can be read, because the sprite
        // comes from one and the quad size from the other.
        if (!(particle instanceof class_4003 textureParticle && particle instanceof class_3940 singleQuadParticle)) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return false;
        }
        class_1058 sprite = ((TextureSheetParticleAccessor) textureParticle).gpushift$getSprite();
        if (sprite == null) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return false;
        }

        ParticleAccessor access = (ParticleAccessor) particle;
        // The remaining life in ticks, clamped to at least one. Lifetime 20 and age 5 gives 15
        // ticks, or 750,000,000 ns; age 25 would give -5, raised to 1 tick (50 ms).
        int lifetimeTicks = Math.max(1, access.gpushift$getLifetime() - access.gpushift$getAge());
        // The values are read once, so later changes to the vanilla particle never reach the
        // stored copy. Size and light are sampled at partial tick 0, and the four sprite values
        // fill u0, u1, v0 and v1 in that order.
        PARTICLES.add(new GpuParticleInstance(
                System.nanoTime(),
                lifetimeTicks * NANOS_PER_TICK,
                access.gpushift$getX(),
                access.gpushift$getY(),
                access.gpushift$getZ(),
                access.gpushift$getXd(),
                access.gpushift$getYd(),
                access.gpushift$getZd(),
                access.gpushift$getGravity(),
                singleQuadParticle.method_18132(0.0F),
                access.gpushift$getRCol(),
                access.gpushift$getGCol(),
                access.gpushift$getBCol(),
                access.gpushift$getAlpha(),
                sprite.method_4594(),
                sprite.method_4577(),
                sprite.method_4593(),
                sprite.method_4575(),
                access.gpushift$invokeGetLightColor(0.0F)
        ));
        capturedTotal++;
        return true;
    }

    public void render(class_4184 camera, float partialTick) {
        long now = System.nanoTime();
        // Expired entries are removed before anything else, even when the camera is null, so stale
        // particles are not kept and are never counted as drawn.
        cleanup(now);
        drawnLastFrame = 0;
        if (PARTICLES.isEmpty() || camera == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_1060 textureManager = client.method_1531();
        if (textureManager == null) {
            return;
        }

        RenderSystem.setShader(class_757::method_34546);
        class_289 tesselator = class_289.method_1348();
        // A null builder means the sheet gave nothing to draw into, so the frame is skipped after
        // the shader has been set.
        class_287 builder = class_3999.field_17829.method_18130(tesselator, textureManager);
        if (builder == null) {
            return;
        }

        // The camera rotation is copied so that each quad can be turned to face the viewer.
        Quaternionf rotation = new Quaternionf(camera.method_23767());
        class_243 cameraPos = camera.method_19326();
        for (GpuParticleInstance particle : PARTICLES) {
            renderParticle(builder, particle, now, rotation, cameraPos);
            drawnLastFrame++;
        }
        class_9801 mesh = builder.method_60794();
        if (mesh != null) {
            class_286.method_43433(mesh);
        }
        // Depth writes are switched back on and blending is switched off after the draw, so later
        // rendering starts from that state.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * The active flag reflects only the config switch, not whether any particles are stored.
     */
    public GpuParticleLayerStats stats() {
        var config = GpuParticleBetaServices.config();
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
     * Leaves capturedTotal, fallbackTotal and the last fallback reason untouched.
     */
    public void clear() {
        PARTICLES.clear();
        drawnLastFrame = 0;
    }

    /**
     * A null particle maps straight to UNSUPPORTED_CLASS. Otherwise the policy receives the class
     * name, its category, whether a shader stack is present, and a full flag; with a maximum of
     * 4096, a list that already holds 4096 entries is full.
     */
    private GpuParticleCaptureDecision preflightDecision(class_703 particle, GpuParticleLayerConfig config) {
        if (particle == null) {
            return GpuParticleCaptureDecision.UNSUPPORTED_CLASS;
        }
        Class<?> type = particle.getClass();
        ParticleCategory category = ParticleCategoryClassifier.classify(type, GpuShiftClientServices.modPresence());
        boolean shaderStack = GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack();
        return GpuParticleCapturePolicy.decide(
                type.getName(),
                category,
                config,
                shaderStack,
                PARTICLES.size() >= config.gpuParticleMaxInstances()
        );
    }

    /**
     * A null reason is stored as UNSUPPORTED_CLASS, so the last reason is never null after a
     * fallback.
     */
    private void fallback(GpuParticleCaptureDecision reason) {
        fallbackTotal++;
        lastFallbackReason = reason == null ? GpuParticleCaptureDecision.UNSUPPORTED_CLASS : reason;
    }

    /**
     * Removes entries through the iterator while walking the list. An entry goes once its age
     * reaches its lifetime, so the boundary case counts as expired.
     */
    private void cleanup(long now) {
        var iterator = PARTICLES.iterator();
        while (iterator.hasNext()) {
            var particle = iterator.next();
            if (now - particle.spawnNanos >= particle.lifetimeNanos) {
                iterator.remove();
            }
        }
    }

    private static void renderParticle(class_287 builder, GpuParticleInstance particle, long now, Quaternionf rotation, class_243 cameraPos) {
        // Age is measured in fractional ticks and clamped at zero; 125 ms after capture gives 2.5
        // ticks.
        double age = Math.max(0.0, (now - particle.spawnNanos) / (double) NANOS_PER_TICK);
        double x = particle.x + particle.xd * age;
        // Gravity pulls the particle down by 0.02 times gravity times age squared. With yd 0.1,
        // gravity 1 and age 10, the result is y + 1.0 - 2.0, one block below the start.
        double y = particle.y + particle.yd * age - (0.02 * particle.gravity * age * age);
        double z = particle.z + particle.zd * age;

        // Life is the fraction of the lifetime used, clamped to the range 0 to 1. Alpha fades
        // linearly, so at half-life a particle has half its captured alpha.
        float life = class_3532.method_15363((float) ((double) (now - particle.spawnNanos) / particle.lifetimeNanos), 0.0F, 1.0F);
        float alpha = particle.alpha * (1.0F - life);
        // Vertices are written relative to the camera position, not in world coordinates.
        float originX = (float) (x - cameraPos.method_10216());
        float originY = (float) (y - cameraPos.method_10214());
        float originZ = (float) (z - cameraPos.method_10215());

        // The corners are written in this order: (1,-1), (1,1), (-1,1), (-1,-1). u1 pairs with
        // x=+1 and v1 with y=-1, so the sprite maps onto the quad.
        addVertex(builder, rotation, originX, originY, originZ, 1.0F, -1.0F, particle.size, particle.u1, particle.v1, particle, alpha);
        addVertex(builder, rotation, originX, originY, originZ, 1.0F, 1.0F, particle.size, particle.u1, particle.v0, particle, alpha);
        addVertex(builder, rotation, originX, originY, originZ, -1.0F, 1.0F, particle.size, particle.u0, particle.v0, particle, alpha);
        addVertex(builder, rotation, originX, originY, originZ, -1.0F, -1.0F, particle.size, particle.u0, particle.v1, particle, alpha);
    }

    private static void addVertex(class_287 builder, Quaternionf rotation, float originX, float originY, float originZ, float x, float y, float size, float u, float v, GpuParticleInstance particle, float alpha) {
        // A unit corner is rotated by the camera rotation, scaled by size and moved to the
        // particle origin. Because corners sit at ±1, a size of 0.1 makes a quad 0.2 wide.
        Vector3f offset = new Vector3f(x, y, 0.0F).rotate(rotation).mul(size).add(originX, originY, originZ);
        // Each vertex writes position, then UV, then colour with the faded alpha, then packed
        // light.
        builder.method_22912(offset.x(), offset.y(), offset.z()).method_22913(u, v).method_22915(particle.r, particle.g, particle.b, alpha).method_60803(particle.light);
    }

    /**
     * An immutable snapshot of one particle, holding everything render needs without touching the
     * vanilla object again.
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
