/*
 * Captures simple single-quad particles and draws them all with one instanced call. Each captured
 * particle takes a slot and is packed into six RGBA32F texels of a texture buffer. intercept
 * decides for each particle whether to cull it, leave it to vanilla, or capture it. render expires
 * old slots, uploads the changed slot ranges and issues one instanced triangle-strip draw. The
 * slot pool and the instances array share indexes, and GPU objects are created lazily on the
 * render thread. On a resource or draw error, failToVanilla hands captured particles back to the
 * particle engine and sets resourceFailure, which keeps the backend unselected until resources are
 * released again.
 */
package com.lornevex.gpushift.gpuv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.beta.GpuParticleBackend;
import com.lornevex.gpushift.client.beta.GpuParticleBetaServices;
import com.lornevex.gpushift.core.DirtySlotRange;
import com.lornevex.gpushift.core.GpuParticleCaptureDecision;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuParticleMode;
import com.lornevex.gpushift.core.GpuParticleSlotPool;
import com.lornevex.gpushift.core.GpuV2BackendSelector;
import com.lornevex.gpushift.core.GpuV2CapturePolicy;
import com.lornevex.gpushift.core.GpuV2ParticleRouting;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.core.ParticleCategory;
import com.lornevex.gpushift.core.ParticleInterceptionDecision;
import com.lornevex.gpushift.core.SplitFloat;
import com.lornevex.gpushift.mixin.beta.ParticleAccessor;
import com.lornevex.gpushift.mixin.beta.TextureSheetParticleAccessor;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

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
     * Fifty milliseconds per tick gives twenty ticks per second, the same rate used when
     * InstanceData turns ticks into lifetimeSeconds.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;
    private static final int TEXELS_PER_INSTANCE = 6;
    private static final int FLOATS_PER_TEXEL = 4;
    /**
     * Each instance is 6 texels of 4 floats, so 24 floats and 96 bytes per slot.
     */
    private static final int FLOATS_PER_INSTANCE = TEXELS_PER_INSTANCE * FLOATS_PER_TEXEL;
    private static final int BYTES_PER_INSTANCE = FLOATS_PER_INSTANCE * Float.BYTES;
    /**
     * The four corners span -1 to 1 in x and y with z at zero. They are ordered so a four-vertex
     * GL_TRIANGLE_STRIP forms two triangles covering the square.
     */
    private static final float[] QUAD = {
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f
    };

    private final GpuV2Runtime runtime;
    /**
     * Capture times and the CurrentSeconds uniform are both measured from this origin, so they are
     * comparable to each other. Keeping the differences small also keeps them precise as floats.
     */
    private final long timeOriginNanos = System.nanoTime();
    /**
     * The pool and the instances array are parallel: slot index i in the pool owns instances[i],
     * and both are replaced together by resizePool.
     */
    private GpuParticleSlotPool slots;
    private InstanceData[] instances;
    /**
     * This is the normalized pool size, never below 256. It also sizes the GPU instance buffer, so
     * a change forces the buffer to be recreated.
     */
    private int capacity;
    private int vertexArray;
    private int quadBuffer;
    private int instanceBuffer;
    private int instanceTexture;
    /**
     * resourcesReady means the vertex array, buffers and texture exist. resourceFailure disables
     * selection after an error until releaseGpuResources resets it.
     */
    private boolean resourcesReady;
    private boolean resourceFailure;
    /**
     * This is true only while failToVanilla re-adds particles to the engine, so intercept lets
     * them through instead of capturing them again.
     */
    private boolean replayingVanilla;
    private long capturedTotal;
    private long fallbackTotal;
    private int uploadedLastFrame;
    private int drawCallsLastFrame;
    private long drawnLastFrame;
    private GpuParticleCaptureDecision lastFallbackReason = GpuParticleCaptureDecision.DISABLED;

    GpuParticleV2Backend(GpuV2Runtime runtime) {
        this.runtime = runtime;
        resizePool(GpuParticleBetaServices.config().gpuParticleMaxInstances());
    }

    @Override
    public ParticleInterceptionDecision intercept(Particle particle) {
        // Replayed particles must reach vanilla untouched; the fallback counter is not touched for
        // them.
        if (replayingVanilla) return ParticleInterceptionDecision.VANILLA;

        var client = GpuShiftClientRuntime.INSTANCE;
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        if (particle == null
                || !client.effectiveConfig().enabled()) {
            fallback(GpuParticleCaptureDecision.DISABLED);
            return ParticleInterceptionDecision.VANILLA;
        }
        boolean cullDecision = false;
        // Particles are classified and tested for culling only when the budget has been scaled
        // below full. At full budget, cullDecision stays false.
        if (client.budget().particleBudgetScale() < 1.0d) {
            ParticleCategory category = client.classifyParticle(particle);
            cullDecision = client.shouldCullParticle(particle, category);
        }
        boolean supported = GpuV2CapturePolicy.supports(particle.getClass().getName());
        boolean selected = selected(config);
        // A changed max-instance setting builds a new pool here. Particles already captured in the
        // old pool are dropped without being replayed.
        ensurePoolCapacity(config.gpuParticleMaxInstances());
        long now = System.nanoTime();
        // Expiring before the decision means slots whose lifetime has passed count as free in the
        // capacity test below.
        expire(now);
        ParticleInterceptionDecision decision = GpuV2ParticleRouting.decide(
                cullDecision,
                supported,
                selected,
                slots.activeCount() < slots.capacity()
        );
        // A culled particle is neither captured nor counted as a fallback.
        if (decision == ParticleInterceptionDecision.CULLED) return decision;
        if (!supported) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }
        if (!selected) {
            fallback(fallbackReason(config));
            return ParticleInterceptionDecision.VANILLA;
        }
        // The particle is supported and the backend is selected, so a VANILLA routing result is
        // recorded as FULL.
        if (decision == ParticleInterceptionDecision.VANILLA) {
            fallback(GpuParticleCaptureDecision.FULL);
            return decision;
        }

        // Capture needs all three views of the particle: the sprite from the sheet, the quad size,
        // and the accessor for position, velocity, colour and age.
        if (!(particle instanceof TextureSheetParticle sheet)
                || !(particle instanceof SingleQuadParticle quad)
                || !(particle instanceof ParticleAccessor accessor)) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }
        TextureAtlasSprite sprite = ((TextureSheetParticleAccessor) sheet).gpushift$getSprite();
        if (sprite == null) {
            fallback(GpuParticleCaptureDecision.UNSUPPORTED_CLASS);
            return ParticleInterceptionDecision.VANILLA;
        }
        // The remaining lifetime is clamped to at least one tick. For example, lifetime 40 and age
        // 10 give 30 ticks, so the slot expires 1.5 s from now. An age past the lifetime still
        // gets 1 tick.
        int remainingTicks = Math.max(1, accessor.gpushift$getLifetime() - accessor.gpushift$getAge());
        // An int times a long is computed as a long, so large tick counts do not overflow here.
        long expiryNanos = now + remainingTicks * NANOS_PER_TICK;
        OptionalInt slot = slots.acquire(expiryNanos);
        if (slot.isEmpty()) {
            fallback(GpuParticleCaptureDecision.FULL);
            return ParticleInterceptionDecision.VANILLA;
        }

        int index = slot.getAsInt();
        // The instance is a snapshot taken at capture time. Later changes to the Particle object
        // are not reflected in the uploaded data.
        instances[index] = InstanceData.capture(
                now,
                timeOriginNanos,
                remainingTicks,
                particle,
                accessor,
                quad,
                sprite
        );
        capturedTotal++;
        return ParticleInterceptionDecision.CAPTURED;
    }

    @Override
    public void render(Camera camera, float tickDelta) {
        RenderSystem.assertOnRenderThread();
        // Per-frame counters are cleared before any early return, so a skipped frame reports zero
        // uploads, draw calls and drawn instances.
        uploadedLastFrame = 0;
        drawCallsLastFrame = 0;
        drawnLastFrame = 0L;
        if (camera == null) return;

        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        ensurePoolCapacity(config.gpuParticleMaxInstances());
        expire(System.nanoTime());
        // When nothing is selected or active, no GPU resources are created and no upload happens.
        if (!selected(config) || slots.activeCount() == 0) return;
        if (!ensureGpuResources()) return;

        // Dirty ranges are drained before the shader check, so each change is uploaded once at
        // most, whether or not this frame draws.
        uploadDirtyRanges(slots.drainDirtyRanges());
        ShaderInstance shader = runtime.shaders().shader();
        if (shader == null) return;
        // Any runtime error while drawing moves every captured particle back to vanilla and
        // disables the backend.
        try {
            draw(shader, camera);
            drawCallsLastFrame = 1;
            // This counts active slots, while the draw itself issues drawSlotCount instances,
            // which may include zeroed gaps.
            drawnLastFrame = slots.activeCount();
        } catch (RuntimeException exception) {
            failToVanilla();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 draw failed; returning to vanilla particles.", exception);
        }
    }

    @Override
    public GpuParticleLayerStats stats() {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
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
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        String backend = selected(config) ? "INSTANCED_V2" : "VANILLA";
        // A shader that is not ready overrides both the error message and the capability status.
        String status = resourceFailure ? "Renderer error; vanilla fallback" : runtime.capabilityStatus();
        if (!runtime.shaders().ready()) status = runtime.shaders().status();
        return new GpuV2StatusSnapshot(
                true,
                runtime.config().backend().name(),
                backend,
                status,
                slots.activeCount(),
                uploadedLastFrame,
                fallbackTotal,
                drawCallsLastFrame,
                runtime.bottleneckSnapshot()
        );
    }

    @Override
    public void clear() {
        // The slot pool and instances are emptied without replaying the particles. GPU objects are
        // kept.
        Arrays.fill(instances, null);
        slots.clear();
        drawnLastFrame = 0L;
        uploadedLastFrame = 0;
        drawCallsLastFrame = 0;
    }

    @Override
    public void resetResources() {
        // Captured state is dropped first, then GPU objects are released, and then the runtime
        // session is reset.
        clear();
        releaseGpuResources();
        runtime.resetSession();
    }

    void releaseGpuResources() {
        // With nothing created there is nothing to delete, but a recorded failure is still cleared
        // so the backend can be selected again.
        if (!resourcesReady) {
            resourceFailure = false;
            return;
        }
        // Handles are zeroed and both flags reset inside the task, so an off-thread request leaves
        // resourcesReady true until the render thread actually deletes the objects.
        Runnable release = () -> {
            if (vertexArray != 0) GL30.glDeleteVertexArrays(vertexArray);
            if (quadBuffer != 0) GL15.glDeleteBuffers(quadBuffer);
            if (instanceBuffer != 0) GL15.glDeleteBuffers(instanceBuffer);
            if (instanceTexture != 0) GL11.glDeleteTextures(instanceTexture);
            vertexArray = 0;
            quadBuffer = 0;
            instanceBuffer = 0;
            instanceTexture = 0;
            resourcesReady = false;
            resourceFailure = false;
        };
        // GL calls must run on the render thread. From any other thread, deletion is queued with
        // RenderSystem.recordRenderCall.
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

    private boolean selected(GpuParticleLayerConfig config) {
        // A recorded resource failure vetoes the backend even when the config and the selector
        // would allow it.
        return !resourceFailure
                && config.gpuParticleLayerEnabled()
                && GpuV2BackendSelector.useV2(
                        runtime.config().backend(),
                        runtime.capabilities(),
                        runtime.shaders().ready(),
                        GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack(),
                        config.gpuParticleMode()
                );
    }

    private GpuParticleCaptureDecision fallbackReason(GpuParticleLayerConfig config) {
        // A shader stack without FORCE mode is reported as shader-safe mode; every other
        // unselected case is reported as DISABLED.
        if (GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack()
                && config.gpuParticleMode() != GpuParticleMode.FORCE) {
            return GpuParticleCaptureDecision.SHADER_SAFE_MODE;
        }
        return GpuParticleCaptureDecision.DISABLED;
    }

    private void fallback(GpuParticleCaptureDecision reason) {
        fallbackTotal++;
        // A null reason is recorded as UNSUPPORTED_CLASS, so the last reason is never null.
        lastFallbackReason = reason == null ? GpuParticleCaptureDecision.UNSUPPORTED_CLASS : reason;
    }

    private void ensurePoolCapacity(int requested) {
        // Requests below 256 are raised to 256. A request of 100 and a request of 256 both leave a
        // 256-slot pool unchanged.
        int normalized = Math.max(256, requested);
        if (normalized == capacity) return;
        resizePool(normalized);
        // The instance buffer was sized for the old capacity, so it is released and recreated on
        // the next render.
        releaseGpuResources();
    }

    private void resizePool(int requested) {
        capacity = Math.max(256, requested);
        slots = new GpuParticleSlotPool(capacity);
        instances = new InstanceData[capacity];
    }

    private void expire(long nowNanos) {
        // The pool returns the slots that expired by nowNanos, and their snapshots are dropped so
        // they are not uploaded.
        for (int slot : slots.expire(nowNanos)) instances[slot] = null;
    }

    private boolean ensureGpuResources() {
        if (resourcesReady) return true;
        // Creation is not attempted without renderer support or a ready shader; render simply
        // skips the frame.
        if (!runtime.capabilities().rendererSupported() || !runtime.shaders().ready()) return false;
        try {
            vertexArray = GL30.glGenVertexArrays();
            quadBuffer = GL15.glGenBuffers();
            GL30.glBindVertexArray(vertexArray);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadBuffer);
            FloatBuffer quadData = BufferUtils.createFloatBuffer(QUAD.length);
            quadData.put(QUAD).flip();
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, quadData, GL15.GL_STATIC_DRAW);
            // Attribute 0 reads three floats per vertex from the quad buffer with a 12-byte
            // stride. This is recorded in the vertex array.
            GL20.glEnableVertexAttribArray(0);
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 3 * Float.BYTES, 0L);

            instanceBuffer = GL15.glGenBuffers();
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
            // Storage is allocated for every slot up front without data. At 256 slots that is 256
            // × 96 = 24,576 bytes. Only dirty ranges are filled later.
            GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, (long) capacity * BYTES_PER_INSTANCE, GL15.GL_DYNAMIC_DRAW);
            instanceTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, instanceTexture);
            // Viewed as RGBA32F, each texel is four floats, so slot s occupies texels s*6 through
            // s*6+5 for the shader to fetch.
            GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, instanceBuffer);
            // Texture and buffer bindings are reset to zero so this setup leaves no GL state
            // behind for other rendering.
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(0);
            resourcesReady = true;
            resourceFailure = false;
            return true;
        } catch (RuntimeException exception) {
            // A creation error replays captured particles to vanilla and sets resourceFailure,
            // which stops further attempts until a release.
            failToVanilla();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 resource creation failed; using vanilla particles.", exception);
            return false;
        }
    }

    private void uploadDirtyRanges(List<DirtySlotRange> ranges) {
        if (ranges.isEmpty()) return;
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
        for (DirtySlotRange range : ranges) {
            // One off-heap buffer per range holds length × 96 bytes. For slots 10 to 13
            // (exclusive), that is 3 slots, or 288 bytes written at byte offset 960.
            ByteBuffer data = MemoryUtil.memAlloc(range.length() * BYTES_PER_INSTANCE);
            try {
                for (int slot = range.startInclusive(); slot < range.endExclusive(); slot++) {
                    InstanceData instance = instances[slot];
                    // A slot counts as live only if it has a snapshot and the pool still marks it
                    // active.
                    if (instance == null || !slots.isActive(slot)) {
                        // Inactive slots are zeroed so the shader skips them.
                        for (int value = 0; value < FLOATS_PER_INSTANCE; value++) data.putFloat(0.0f);
                        continue;
                    }
                    instance.write(data);
                }
                data.flip();
                GL15.glBufferSubData(GL31.GL_TEXTURE_BUFFER, (long) range.startInclusive() * BYTES_PER_INSTANCE, data);
                // The count includes zeroed slots, because the whole range is sent.
                uploadedLastFrame += range.length();
            } finally {
                // memAlloc memory is outside the Java heap and must be freed explicitly, even if
                // the upload throws.
                MemoryUtil.memFree(data);
            }
        }
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
    }

    private void draw(ShaderInstance shader, Camera camera) {
        Minecraft client = Minecraft.getInstance();
        // The particle atlas is bound as Sampler0 and the current texture unit 2 as Sampler2. Both
        // sit beside the instance buffer bound on unit 3 below.
        int particleTexture = client.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES).getId();
        shader.setSampler("Sampler0", particleTexture);
        shader.setSampler("Sampler2", RenderSystem.getShaderTexture(2));
        shader.setDefaultUniforms(
                VertexFormat.Mode.QUADS,
                RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(),
                client.getWindow()
        );

        Vec3 cameraPosition = camera.getPosition();
        // The camera position is split into high and low floats, the same split used for particle
        // positions in the instance data.
        SplitFloat camX = SplitFloat.of(cameraPosition.x());
        SplitFloat camY = SplitFloat.of(cameraPosition.y());
        SplitFloat camZ = SplitFloat.of(cameraPosition.z());
        Quaternionf rotation = new Quaternionf(camera.rotation());
        // Unit X and Y axes are rotated by the camera orientation and passed as CameraRight and
        // CameraUp.
        Vector3f right = new Vector3f(1.0f, 0.0f, 0.0f).rotate(rotation);
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f).rotate(rotation);
        shader.safeGetUniform("CameraHigh").set(camX.high(), camY.high(), camZ.high());
        shader.safeGetUniform("CameraLow").set(camX.low(), camY.low(), camZ.low());
        shader.safeGetUniform("CameraRight").set(right);
        shader.safeGetUniform("CameraUp").set(up);
        // This time is measured from the same origin as each instance's spawnSeconds.
        shader.safeGetUniform("CurrentSeconds").set(secondsSinceOrigin(System.nanoTime(), timeOriginNanos));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blending is enabled and depth writes are disabled for the draw. The finally block below
        // restores depth writes and disables blending.
        RenderSystem.depthMask(false);
        // shader.clear runs only if apply succeeded, so a failed apply does not unbind a shader it
        // never bound.
        boolean shaderApplied = false;
        try {
            shader.apply();
            shaderApplied = true;
            int samplerLocation = GL20.glGetUniformLocation(shader.getId(), "InstanceData");
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, instanceTexture);
            // The InstanceData sampler is pointed at texture unit 3, where the texture buffer is
            // bound. Unit 0 is made active again afterwards.
            GL20.glUniform1i(samplerLocation, 3);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL30.glBindVertexArray(vertexArray);
            // Four strip vertices are drawn per instance, for drawSlotCount instances. Inactive
            // slots in that span hold zeroed data.
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLE_STRIP, 0, 4, slots.drawSlotCount());
        } finally {
            // Unbinding runs even when the draw throws, so the caller's error handling starts from
            // clean texture, vertex array and shader state.
            GL30.glBindVertexArray(0);
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            if (shaderApplied) shader.clear();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    private void failToVanilla() {
        // The original particles are collected before clear, which would otherwise discard the
        // snapshots that point to them.
        ArrayList<Particle> fallbackParticles = new ArrayList<>();
        for (int slot = 0; slot < instances.length; slot++) {
            if (slots.isActive(slot) && instances[slot] != null) fallbackParticles.add(instances[slot].original());
        }
        clear();
        releaseGpuResources();
        // This is set after releaseGpuResources, which clears the flag, so the failure stays
        // recorded.
        resourceFailure = true;
        if (fallbackParticles.isEmpty()) return;
        // Replay runs with replayingVanilla set, so intercept sends each re-added particle
        // straight to vanilla. The finally block resets the flag even if an add throws.
        replayingVanilla = true;
        try {
            Minecraft client = Minecraft.getInstance();
            for (Particle particle : fallbackParticles) client.particleEngine.add(particle);
        } finally {
            replayingVanilla = false;
        }
    }

    private static float secondsSinceOrigin(long nowNanos, long originNanos) {
        // The difference is turned into seconds in double before narrowing to float. For example,
        // 1,500,000,000 ns becomes 1.5f.
        return (float) ((double) (nowNanos - originNanos) / 1_000_000_000.0d);
    }

    private record InstanceData(
            Particle original,
            SplitFloat x, SplitFloat y, SplitFloat z,
            float spawnSeconds, float lifetimeSeconds,
            float velocityX, float velocityY, float velocityZ,
            float gravity, float size,
            float red, float green, float blue, float alpha,
            float u0, float u1, float v0, float v1,
            float lightU, float lightV
    ) {
        private static InstanceData capture(
                long nowNanos,
                long originNanos,
                int remainingTicks,
                Particle original,
                ParticleAccessor accessor,
                SingleQuadParticle quad,
                TextureAtlasSprite sprite
        ) {
            // The packed light value is split into low and high 16-bit halves. For example,
            // 0x00F000F0 gives lightU 240 and lightV 240.
            int packedLight = accessor.gpushift$invokeGetLightColor(0.0f);
            return new InstanceData(
                    original,
                    SplitFloat.of(accessor.gpushift$getX()),
                    SplitFloat.of(accessor.gpushift$getY()),
                    SplitFloat.of(accessor.gpushift$getZ()),
                    secondsSinceOrigin(nowNanos, originNanos),
                    remainingTicks / 20.0f,
                    (float) accessor.gpushift$getXd(),
                    (float) accessor.gpushift$getYd(),
                    (float) accessor.gpushift$getZd(),
                    accessor.gpushift$getGravity(),
                    quad.getQuadSize(0.0f),
                    accessor.gpushift$getRCol(),
                    accessor.gpushift$getGCol(),
                    accessor.gpushift$getBCol(),
                    accessor.gpushift$getAlpha(),
                    sprite.getU0(),
                    sprite.getU1(),
                    sprite.getV0(),
                    sprite.getV1(),
                    packedLight & 0xffff,
                    (packedLight >>> 16) & 0xffff
            );
        }

        // Writes six RGBA32F texels matching the instance texture buffer layout.
        private void write(ByteBuffer target) {
            // Texel 0 holds the high parts of the position plus the spawn time. Texel 1 holds the
            // matching low parts plus the lifetime.
            target.putFloat(x.high()).putFloat(y.high()).putFloat(z.high()).putFloat(spawnSeconds);
            target.putFloat(x.low()).putFloat(y.low()).putFloat(z.low()).putFloat(lifetimeSeconds);
            // Texel 2 holds velocity and gravity. Texel 3 holds size and RGB. Texel 4 holds alpha
            // and three UV bounds.
            target.putFloat(velocityX).putFloat(velocityY).putFloat(velocityZ).putFloat(gravity);
            target.putFloat(size).putFloat(red).putFloat(green).putFloat(blue);
            target.putFloat(alpha).putFloat(u0).putFloat(u1).putFloat(v0);
            // The last texel ends with 1.0 for live instances, while zeroed slots read 0.0 in
            // every component.
            target.putFloat(v1).putFloat(lightU).putFloat(lightV).putFloat(1.0f);
        }
    }

}
