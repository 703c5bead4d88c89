/*
 * Captures supported particles into a fixed-size slot pool and draws all live ones with a single
 * instanced draw call, handing everything else to the vanilla path. intercept() decides for each
 * particle, then stores a one-time snapshot (InstanceData) under a pool slot with an expiry time
 * taken from its remaining ticks. render() expires old slots, uploads the dirty slot ranges into a
 * texture buffer of six RGBA32F texels per instance, sets the camera uniforms and draws one quad
 * per slot. The slots pool and the instances array share slot indices and are always rebuilt
 * together. If a draw or resource setup throws, failToVanilla() gives the captured particles back
 * to vanilla and blocks selection through resourceFailure.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBackend;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBetaServices;
import com.lornevex.gpushift.fabricuniversal.core.DirtySlotRange;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleCaptureDecision;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleSlotPool;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BackendSelector;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2CapturePolicy;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2ParticleRouting;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ParticleCategory;
import com.lornevex.gpushift.fabricuniversal.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.fabricuniversal.core.SplitFloat;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.ParticleAccessor;
import com.lornevex.gpushift.fabricuniversal.mixin.beta.TextureSheetParticleAccessor;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_243;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3940;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_5944;
import net.minecraft.class_703;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryUtil;

final class GpuParticleV2Backend implements GpuParticleBackend {
    /**
     * 50 ms per tick is 20 ticks per second, the same rate capture() uses when it divides ticks by
     * 20 to get seconds.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;
    /**
     * One instance is 6 texels of 4 floats, so 24 floats or 96 bytes; InstanceData.write must emit
     * exactly this many floats, and the zero-fill in uploadDirtyRanges relies on the same count.
     */
    private static final int TEXELS_PER_INSTANCE = 6;
    private static final int FLOATS_PER_TEXEL = 4;
    private static final int FLOATS_PER_INSTANCE = TEXELS_PER_INSTANCE * FLOATS_PER_TEXEL;
    private static final int BYTES_PER_INSTANCE = FLOATS_PER_INSTANCE * Float.BYTES;
    /**
     * Corners of a quad spanning -1..1 in x and y with z at 0, ordered so GL_TRIANGLE_STRIP forms
     * two triangles that cover it; it is bound to attribute 0 with a 3-float stride.
     */
    private static final float[] QUAD = new float[] {
            1, -1, 0,
            1, 1, 0,
            -1, -1, 0,
            -1, 1, 0
    };

    private final GpuV2Runtime runtime;
    /**
     * Both spawnSeconds and the CurrentSeconds uniform are measured from this origin, so the two
     * stay comparable and remain small floats.
     */
    private final long timeOriginNanos = System.nanoTime();
    /**
     * slots and instances are indexed by the same slot number; resizePool replaces both at once.
     */
    private GpuParticleSlotPool slots;
    private InstanceData[] instances;
    private int capacity;
    private int vertexArray;
    private int quadBuffer;
    private int instanceBuffer;
    private int instanceTexture;
    /**
     * resourcesReady means the GL objects exist; resourceFailure keeps selected() false until
     * releaseGpuResources clears it.
     */
    private boolean resourcesReady;
    private boolean resourceFailure;
    /**
     * Set only while failToVanilla re-adds particles, so intercept sends them to vanilla instead
     * of capturing them again.
     */
    private boolean replayingVanilla;
    private long capturedTotal;
    private long fallbackTotal;
    private int uploadedLastFrame;
    private int drawCallsLastFrame;
    private long drawnLastFrame;
    private GpuParticleCaptureDecision lastFallbackReason = GpuParticleCaptureDecision.DISABLED;

    /**
     * Only the CPU-side pool is built here, with at least 256 slots; GL objects are made later, on
     * the render thread, by ensureGpuResources.
     */
    GpuParticleV2Backend(GpuV2Runtime runtime) {
        this.runtime = runtime;
        int configured = GpuParticleBetaServices.config().gpuParticleMaxInstances();
        resizePool(configured);
    }

    @Override
    public ParticleInterceptionDecision intercept(class_703 particle) {
        // Particles re-added by failToVanilla pass through here without being counted as
        // fallbacks.
        if (replayingVanilla) {
            return ParticleInterceptionDecision.VANILLA;
        }

        var client = GpuShiftClientRuntime.INSTANCE;
        var layerConfig = GpuParticleBetaServices.config();
        if (particle == null || !client.effectiveConfig().enabled()) {
            fallback(GpuParticleCaptureDecision.DISABLED);
            return ParticleInterceptionDecision.VANILLA;
        }

        boolean culled = false;
        // The cull check runs only when the budget scale is below 1.0; at full budget culled stays
        // false.
        if (client.budget().particleBudgetScale() < 1.0D) {
            ParticleCategory category = client.classifyParticle(particle);
            culled = client.shouldCullParticle(particle, category);
        }
        boolean supported = GpuV2CapturePolicy.supports(particle.getClass().getName());
        boolean backendReady = selected(layerConfig);
        // The pool is resized before expiring, and expiring happens before routing, so freed slots
        // count toward the free-space test passed to decide().
        ensurePoolCapacity(layerConfig.gpuParticleMaxInstances());
        long now = System.nanoTime();
        expire(now);
        ParticleInterceptionDecision route = GpuV2ParticleRouting.decide(
                culled,
                supported,
                backendReady,
                slots.activeCount() < slots.capacity()
        );
        // Culled particles return without touching fallbackTotal.
        if (route == ParticleInterceptionDecision.CULLED) {
            return route;
        }
        // The unsupported check comes before the readiness check, so an unsupported class is
        // reported as UNSUPPORTED_CLASS even while the backend is off.
        if (!supported) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }
        if (!backendReady) {
            fallback(fallbackReason(layerConfig));
            return ParticleInterceptionDecision.VANILLA;
        }
        // With culling, unsupported class and backend readiness already handled, a vanilla route
        // here is recorded as FULL.
        if (route == ParticleInterceptionDecision.VANILLA) {
            fallback(GpuParticleCaptureDecision.FULL);
            return route;
        }
        // Capture needs the particle to be all three types at once; the sprite, size and accessor
        // fields come from these views.
        if (!(particle instanceof class_4003 textureParticle)
                || !(particle instanceof class_3940 quadParticle)
                || !(particle instanceof ParticleAccessor access)) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }

        class_1058 sprite = ((TextureSheetParticleAccessor) (Object) textureParticle).gpushift$getSprite();
        if (sprite == null) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }

        // Remaining life is at least one tick: lifetime 40 and age 10 give 30 ticks, so the slot
        // expires 1.5 s from now, while an age at or past the lifetime still gets 50 ms.
        int remainingTicks = Math.max(1, access.gpushift$getLifetime() - access.gpushift$getAge());
        OptionalInt acquired = slots.acquire(now + ((long) remainingTicks * NANOS_PER_TICK));
        // The pool can still refuse a slot even after the free-space check, so this path is also
        // recorded as FULL.
        if (acquired.isEmpty()) {
            fallback(GpuParticleCaptureDecision.FULL);
            return ParticleInterceptionDecision.VANILLA;
        }
        int slot = acquired.getAsInt();
        // Particle state is read once here; the slot holds this snapshot until it expires, and
        // later changes to the particle object are not read again.
        instances[slot] = InstanceData.capture(now, timeOriginNanos, remainingTicks, particle, access, quadParticle, sprite);
        capturedTotal++;
        return ParticleInterceptionDecision.CAPTURED;
    }

    @Override
    public void render(class_4184 camera, float partialTick) {
        RenderSystem.assertOnRenderThread();
        // Per-frame counters are reset before any early return, so a frame that skips drawing
        // reports zero.
        uploadedLastFrame = 0;
        drawCallsLastFrame = 0;
        drawnLastFrame = 0L;
        if (camera == null) {
            return;
        }
        var layerConfig = GpuParticleBetaServices.config();
        // Repeats intercept's resize and expiry so the draw never includes slots that ran out
        // since the last capture.
        ensurePoolCapacity(layerConfig.gpuParticleMaxInstances());
        expire(System.nanoTime());
        if (!selected(layerConfig) || slots.activeCount() == 0) {
            return;
        }
        // A capacity change releases the GL objects, so they are rebuilt here with a buffer sized
        // for the new capacity.
        if (!ensureGpuResources()) {
            return;
        }
        // The buffer is brought in line with the instances array before the shader lookup and the
        // draw.
        uploadDirtyRanges(slots.drainDirtyRanges());
        class_5944 shader = runtime.shaders().shader();
        if (shader == null) {
            return;
        }

        try {
            draw(shader, camera);
            drawCallsLastFrame = 1;
            // Reports active slots, while the draw itself issues drawSlotCount() instances.
            drawnLastFrame = slots.activeCount();
        } catch (RuntimeException exception) {
            failToVanilla();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 draw failed; returning to vanilla particles.", exception);
        }
    }

    @Override
    public GpuParticleLayerStats stats() {
        var config = GpuParticleBetaServices.config();
        return new GpuParticleLayerStats(
                selected(config),
                slots.activeCount(),
                capturedTotal,
                fallbackTotal,
                drawnLastFrame,
                lastFallbackReason
        );
    }

    @Override
    public GpuV2StatusSnapshot v2Status() {
        var config = GpuParticleBetaServices.config();
        String activeBackend = selected(config) ? "INSTANCED_V2" : "VANILLA";
        // A resource failure replaces the capability status, but a shader that is not ready
        // overrides both.
        String status = resourceFailure ? "Renderer error; vanilla fallback" : runtime.capabilityStatus();
        if (!runtime.shaders().ready()) {
            status = runtime.shaders().status();
        }
        return new GpuV2StatusSnapshot(
                true,
                runtime.config().backend().name(),
                activeBackend,
                status,
                slots.activeCount(),
                uploadedLastFrame,
                fallbackTotal,
                drawCallsLastFrame,
                runtime.bottleneckSnapshot()
        );
    }

    /**
     * Drops every snapshot and pool slot but keeps the GL objects; captured particles are not
     * handed back.
     */
    @Override
    public void clear() {
        Arrays.fill(instances, null);
        slots.clear();
        drawnLastFrame = 0L;
        uploadedLastFrame = 0;
        drawCallsLastFrame = 0;
    }

    /**
     * On top of close(), this also resets the runtime session.
     */
    @Override
    public void resetResources() {
        clear();
        releaseGpuResources();
        runtime.resetSession();
    }

    void releaseGpuResources() {
        // With no GL objects to delete, only the failure flag is cleared, which lets selected()
        // pass again.
        if (!resourcesReady) {
            resourceFailure = false;
            return;
        }
        // Deletes only names that are nonzero, then zeroes every field so ensureGpuResources
        // creates them again.
        Runnable release = () -> {
            if (vertexArray != 0) {
                GL30.glDeleteVertexArrays(vertexArray);
            }
            if (quadBuffer != 0) {
                GL15.glDeleteBuffers(quadBuffer);
            }
            if (instanceBuffer != 0) {
                GL15.glDeleteBuffers(instanceBuffer);
            }
            if (instanceTexture != 0) {
                GL11.glDeleteTextures(instanceTexture);
            }
            vertexArray = 0;
            quadBuffer = 0;
            instanceBuffer = 0;
            instanceTexture = 0;
            resourcesReady = false;
            resourceFailure = false;
        };
        // GL deletion has to run on the render thread; from any other thread it is queued with
        // RenderSystem, and the fields change only when the queued call runs.
        if (RenderSystem.isOnRenderThread()) {
            release.run();
        } else {
            RenderSystem.recordRenderCall(release::run);
        }
    }

    @Override
    public void close() {
        clear();
        releaseGpuResources();
    }

    /**
     * True only with no resource failure, the layer enabled in config, and the selector approving
     * the backend setting, capabilities, shader readiness, shader stack and mode.
     */
    private boolean selected(GpuParticleLayerConfig config) {
        return !resourceFailure && config.gpuParticleLayerEnabled() && GpuV2BackendSelector.useV2(
                runtime.config().backend(),
                runtime.capabilities(),
                runtime.shaders().ready(),
                GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack(),
                config.gpuParticleMode()
        );
    }

    private GpuParticleCaptureDecision fallbackReason(GpuParticleLayerConfig config) {
        // With a shader stack present, any mode other than FORCE is reported as SHADER_SAFE_MODE;
        // everything else reads as DISABLED.
        if (GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack()
                && config.gpuParticleMode() != GpuParticleMode.FORCE) {
            return GpuParticleCaptureDecision.SHADER_SAFE_MODE;
        }
        return GpuParticleCaptureDecision.DISABLED;
    }

    private void fallback(GpuParticleCaptureDecision reason) {
        fallbackTotal++;
        // A null reason is stored as UNSUPPORTED_CLASS, so lastFallbackReason is never null.
        lastFallbackReason = reason == null ? GpuParticleCaptureDecision.UNSUPPORTED_CLASS : reason;
    }

    private void ensurePoolCapacity(int requested) {
        // A request of 100 becomes 256. A real change discards all captured snapshots without
        // replaying them and frees the buffer that was sized for the old capacity.
        int normalized = Math.max(256, requested);
        if (normalized != capacity) {
            resizePool(normalized);
            releaseGpuResources();
        }
    }

    private void resizePool(int requested) {
        capacity = Math.max(256, requested);
        slots = new GpuParticleSlotPool(capacity);
        instances = new InstanceData[capacity];
    }

    private void expire(long nowNanos) {
        // Slots returned by the pool as expired get their snapshot cleared, so stale data is not
        // uploaded.
        for (int slot : slots.expire(nowNanos)) {
            instances[slot] = null;
        }
    }

    private boolean ensureGpuResources() {
        if (resourcesReady) {
            return true;
        }
        // Returns false without setting resourceFailure, so a later frame can try again once
        // capabilities and shaders are ready.
        if (!runtime.capabilities().rendererSupported() || !runtime.shaders().ready()) {
            return false;
        }
        try {
            vertexArray = GL30.glGenVertexArrays();
            quadBuffer = GL15.glGenBuffers();
            // The quad buffer and attribute 0 are recorded into the vertex array while it is
            // bound; that is the only per-vertex input.
            GL30.glBindVertexArray(vertexArray);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadBuffer);
            FloatBuffer quad = BufferUtils.createFloatBuffer(QUAD.length);
            quad.put(QUAD).flip();
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, quad, GL15.GL_STATIC_DRAW);
            GL20.glEnableVertexAttribArray(0);
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 3 * Float.BYTES, 0L);

            instanceBuffer = GL15.glGenBuffers();
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
            // Storage is allocated for the whole pool, e.g. 256 slots times 96 bytes is 24,576
            // bytes, and filled later through glBufferSubData.
            GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, (long) capacity * BYTES_PER_INSTANCE, GL15.GL_DYNAMIC_DRAW);
            instanceTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, instanceTexture);
            // The buffer is exposed as an RGBA32F buffer texture, one texel per 4 floats, so each
            // instance spans six texels.
            GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, instanceBuffer);
            // Every binding is cleared so later rendering does not inherit this vertex array or
            // these buffers.
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(0);
            resourcesReady = true;
            resourceFailure = false;
            return true;
        } catch (RuntimeException exception) {
            // Creation failure takes the same path as a draw failure: particles go back to vanilla
            // and the layer is disabled.
            failToVanilla();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 resource creation failed; using vanilla particles.", exception);
            return false;
        }
    }

    private void uploadDirtyRanges(List<DirtySlotRange> ranges) {
        if (ranges.isEmpty()) {
            return;
        }
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
        for (DirtySlotRange range : ranges) {
            // Each range gets its own native buffer, e.g. 10 slots is 960 bytes, freed in finally
            // even if the upload throws.
            ByteBuffer bytes = MemoryUtil.memAlloc(range.length() * BYTES_PER_INSTANCE);
            try {
                for (int slot = range.startInclusive(); slot < range.endExclusive(); slot++) {
                    InstanceData data = instances[slot];
                    // A slot with no snapshot, or one the pool no longer holds, is written as 24
                    // zero floats so no old data stays in it.
                    if (data == null || !slots.isActive(slot)) {
                        for (int index = 0; index < FLOATS_PER_INSTANCE; index++) {
                            bytes.putFloat(0.0F);
                        }
                    } else {
                        data.write(bytes);
                    }
                }
                bytes.flip();
                // The byte offset is the slot index times 96, e.g. slot 5 starts at byte 480.
                GL15.glBufferSubData(GL31.GL_TEXTURE_BUFFER, (long) range.startInclusive() * BYTES_PER_INSTANCE, bytes);
                uploadedLastFrame += range.length();
            } finally {
                MemoryUtil.memFree(bytes);
            }
        }
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
    }

    private void draw(class_5944 shader, class_4184 camera) {
        var minecraft = class_310.method_1551();
        // The atlas texture id is looked up each frame and bound as Sampler0.
        int particleTexture = minecraft.method_1531()
                .method_4619(class_1059.field_17898)
                .method_4624();
        shader.method_34583("Sampler0", particleTexture);
        shader.method_34583("Sampler2", RenderSystem.getShaderTexture(2));
        shader.method_60897(class_293.class_5596.field_27382, RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), minecraft.method_22683());

        class_243 cameraPosition = camera.method_19326();
        // Each camera coordinate is split into high and low floats, sent as two uniforms, the same
        // way instance positions are stored.
        SplitFloat cx = SplitFloat.of(cameraPosition.method_10216());
        SplitFloat cy = SplitFloat.of(cameraPosition.method_10214());
        SplitFloat cz = SplitFloat.of(cameraPosition.method_10215());
        Quaternionf rotation = new Quaternionf(camera.method_23767());
        // Unit x and y axes turned by the camera rotation give the camera-facing right and up
        // directions.
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(rotation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation);
        shader.method_35785("CameraHigh").method_1249(cx.high(), cy.high(), cz.high());
        shader.method_35785("CameraLow").method_1249(cx.low(), cy.low(), cz.low());
        shader.method_35785("CameraRight").method_34413(right);
        shader.method_35785("CameraUp").method_34413(up);
        shader.method_35785("CurrentSeconds").method_1251(secondsSinceOrigin(System.nanoTime(), timeOriginNanos));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blending is on and depth writes are off only during this draw; finally restores depth
        // writes and turns blending off.
        RenderSystem.depthMask(false);
        // The matching call in finally runs only if the shader call before the flag returned.
        boolean shaderApplied = false;
        try {
            shader.method_34586();
            shaderApplied = true;
            // The instance buffer texture is bound to unit 3 and the sampler is pointed there,
            // then unit 0 is made active again so other texture bindings are not disturbed.
            int instanceSampler = GL20.glGetUniformLocation(shader.method_1270(), "InstanceData");
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, instanceTexture);
            GL20.glUniform1i(instanceSampler, 3);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL30.glBindVertexArray(vertexArray);
            // Four strip vertices per instance, one instance for each slot up to drawSlotCount();
            // slots inside that range that are free were zeroed during upload.
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLE_STRIP, 0, 4, slots.drawSlotCount());
        } finally {
            GL30.glBindVertexArray(0);
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            if (shaderApplied) {
                shader.method_34585();
            }
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    private void failToVanilla() {
        ArrayList<class_703> fallbackParticles = new ArrayList<>();
        // Only slots that are both active and hold a snapshot give back their original particle.
        for (int slot = 0; slot < instances.length; slot++) {
            if (slots.isActive(slot) && instances[slot] != null) {
                fallbackParticles.add(instances[slot].original());
            }
        }
        clear();
        releaseGpuResources();
        // Set after the release, because an immediate release clears the flag.
        resourceFailure = true;
        if (fallbackParticles.isEmpty()) {
            return;
        }
        // With the flag set, intercept returns VANILLA for each re-added particle, so none of them
        // are captured again.
        replayingVanilla = true;
        try {
            var minecraft = class_310.method_1551();
            for (class_703 particle : fallbackParticles) {
                minecraft.field_1713.method_3058(particle);
            }
        } finally {
            replayingVanilla = false;
        }
    }

    private static float secondsSinceOrigin(long nowNanos, long originNanos) {
        // E.g. 2,500,000,000 ns after the origin gives 2.5 seconds.
        return (float) ((nowNanos - originNanos) / 1_000_000_000.0D);
    }

    private record InstanceData(
            class_703 original,
            SplitFloat x,
            SplitFloat y,
            SplitFloat z,
            float spawnSeconds,
            float lifetimeSeconds,
            float velocityX,
            float velocityY,
            float velocityZ,
            float gravity,
            float size,
            float red,
            float green,
            float blue,
            float alpha,
            float u0,
            float u1,
            float v0,
            float v1,
            float lightU,
            float lightV
    ) {
        private static InstanceData capture(
                long nowNanos,
                long originNanos,
                int remainingTicks,
                class_703 original,
                ParticleAccessor access,
                class_3940 quadParticle,
                class_1058 sprite
        ) {
            // The packed light value is split into its low and high 16 bits, e.g. 0x00F000F0 gives
            // lightU 240 and lightV 240; remaining ticks divide by 20, so 30 ticks become 1.5 s.
            int light = access.gpushift$invokeGetLightColor(0.0F);
            return new InstanceData(
                    original,
                    SplitFloat.of(access.gpushift$getX()),
                    SplitFloat.of(access.gpushift$getY()),
                    SplitFloat.of(access.gpushift$getZ()),
                    secondsSinceOrigin(nowNanos, originNanos),
                    remainingTicks / 20.0F,
                    (float) access.gpushift$getXd(),
                    (float) access.gpushift$getYd(),
                    (float) access.gpushift$getZd(),
                    access.gpushift$getGravity(),
                    quadParticle.method_18132(0.0F),
                    access.gpushift$getRCol(),
                    access.gpushift$getGCol(),
                    access.gpushift$getBCol(),
                    access.gpushift$getAlpha(),
                    sprite.method_4594(),
                    sprite.method_4577(),
                    sprite.method_4593(),
                    sprite.method_4575(),
                    light & 0xffff,
                    (light >>> 16) & 0xffff
            );
        }

        /**
         * Texel order: high position and spawn time, low position and lifetime, velocity and
         * gravity, size and RGB, alpha and three UVs, last UV, light and a constant 1.
         */
        private void write(ByteBuffer target) {
            target.putFloat(x.high()).putFloat(y.high()).putFloat(z.high()).putFloat(spawnSeconds);
            target.putFloat(x.low()).putFloat(y.low()).putFloat(z.low()).putFloat(lifetimeSeconds);
            target.putFloat(velocityX).putFloat(velocityY).putFloat(velocityZ).putFloat(gravity);
            target.putFloat(size).putFloat(red).putFloat(green).putFloat(blue);
            target.putFloat(alpha).putFloat(u0).putFloat(u1).putFloat(v0);
            target.putFloat(v1).putFloat(lightU).putFloat(lightV).putFloat(1.0F);
        }
    }
}
