/*
 * Batches mob model renders into instanced OpenGL draws, leaving every rejected entity to vanilla
 * rendering. For each model, capture builds a bone hierarchy and a flattened triangle mesh once.
 * It groups instances into batches by mesh and texture and writes per-instance bone matrices,
 * light, overlay and color into a CPU float buffer. Each frame the expected order is beginFrame,
 * then capture calls, then draw, which uploads every non-empty batch into a buffer texture and
 * issues one instanced draw per batch. A runtime failure in capture or draw disables the layer
 * until resetResources discards all meshes and batches and frees their GL objects on the render
 * thread.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuV2UiServices;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobBatchGate;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobCaptureDecision;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobCapturePolicy;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobTextureCoordinates;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.gpuv2.mixin.ModelPartAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_1421;
import net.minecraft.class_1427;
import net.minecraft.class_1429;
import net.minecraft.class_1480;
import net.minecraft.class_1921;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3988;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5597;
import net.minecraft.class_583;
import net.minecraft.class_5944;
import net.minecraft.class_630;
import net.minecraft.class_7298;
import net.minecraft.class_7923;
import net.minecraft.class_922;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryUtil;

final class GpuMobV2Renderer {
    /**
     * Twelve floats per vertex: 3 position, 2 UV, the bone index, 3 zero slots, then 3 normal; in
     * bytes the stride is 48.
     */
    private static final int FLOATS_PER_VERTEX = 12;
    /**
     * Four texels hold the 4x4 pose matrix and three hold the 3x3 normal matrix, which also
     * carries the visibility flag.
     */
    private static final int MATRIX_TEXELS_PER_BONE = 7;
    private static final int INSTANCE_META_TEXELS = 2;
    private static final int FLOATS_PER_TEXEL = 4;
    /**
     * Meshes with more bones or vertices than these limits are rejected at discovery, so their
     * models always fall back.
     */
    private static final int MAX_BONES = 128;
    private static final int MAX_VERTICES = 250_000;
    /**
     * If any of these mod ids is loaded, capture is blocked; the lookup runs once and is cached in
     * replacementStackLoaded.
     */
    private static final String[] REPLACEMENT_MODS = {
            "iris", "oculus", "optifine", "entity_model_features", "entity_texture_features",
            "emf", "etf", "figura"
    };

    private final GpuV2Runtime runtime;
    /**
     * Keyed by model identity, so two equal but distinct model objects each get their own
     * descriptor.
     */
    private final IdentityHashMap<class_583<?>, MeshDescriptor> meshes = new IdentityHashMap<>();
    /**
     * Remembers models whose discovery failed, so the reflective scan is not repeated for them on
     * every render.
     */
    private final Set<class_583<?>> unsupportedModels = Collections.newSetFromMap(new IdentityHashMap<>());
    private final IdentityHashMap<MeshDescriptor, Map<class_2960, Batch>> batchesByMesh = new IdentityHashMap<>();
    /**
     * Holds every batch in creation order; draw walks this list, so it sets the draw order, and
     * beginFrame resets each entry.
     */
    private final ArrayList<Batch> batches = new ArrayList<>();
    private final GpuMobBatchGate<Batch> batchGate = new GpuMobBatchGate<>(4);
    private long frameIndex;
    private int capturedThisFrame;
    private int drawnInstances;
    private int drawnBatches;
    private int drawCalls;
    private long capturedTotal;
    private long fallbackTotal;
    private GpuMobCaptureDecision lastDecision = GpuMobCaptureDecision.DISABLED;
    private boolean resourceFailure;
    private boolean firstDrawValidated;
    private boolean bindingsReadyLogged;
    /**
     * Stays UNKNOWN until beginFrame probes the textures; UNAVAILABLE persists until
     * resetResources.
     */
    private AuxTextureState auxTextureState = AuxTextureState.UNKNOWN;
    private Boolean replacementStackLoaded;

    GpuMobV2Renderer(GpuV2Runtime runtime) {
        this.runtime = runtime;
    }

    /**
     * Advances the frame counter that gates freshly discovered meshes, clears the per-frame
     * counters and empties each batch while keeping its buffers.
     */
    void beginFrame() {
        frameIndex++;
        capturedThisFrame = 0;
        drawnInstances = 0;
        drawnBatches = 0;
        drawCalls = 0;
        for (Batch batch : batches) batch.beginFrame();
        batchGate.beginFrame();
        if (auxTextureState == AuxTextureState.UNKNOWN && runtime.config().gpuMobLayerEnabled()
                && runtime.capabilities().rendererSupported()) {
            probeAuxTextures();
        }
    }

    /**
     * Returns true only when the instance was added to a batch. Every false path goes through
     * fallback, which counts it and records the reason.
     */
    boolean capture(class_922<?, ?> renderer, class_583<?> model, class_1309 entity, class_4587 poseStack,
                    int packedLight, int packedOverlay, int color) {
        if (!RenderSystem.isOnRenderThread() || renderer == null || model == null || entity == null || poseStack == null) {
            return fallback(GpuMobCaptureDecision.DISABLED);
        }
        // Computed before the config checks so the UI bridge records every candidate, even while
        // the layer is off.
        boolean telemetryEligible = isVanillaEntity(entity) && isSupportedFamily(entity)
                && !entity.method_6109() && !entity.method_5767() && !entity.method_5765()
                && !entity.method_5782()
                && isVanillaClass(model.getClass())
                && isVanillaClass(renderer.getClass());
        GpuV2UiServices.bridge().recordGpuMobCandidate(model.getClass().getName(), telemetryEligible);
        GpuV2BetaConfig config = runtime.config();
        GpuShiftClientRuntime client = GpuShiftClientRuntime.INSTANCE;
        if (!client.effectiveConfig().enabled() || !config.gpuMobLayerEnabled() || resourceFailure) {
            return fallback(GpuMobCaptureDecision.DISABLED);
        }
        if (auxTextureState == AuxTextureState.UNAVAILABLE) {
            return fallback(GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE);
        }
        // On the first sighting a model is discovered and the call still falls back; capture can
        // only start on a later frame.
        MeshDescriptor descriptor = meshes.get(model);
        if (descriptor == null) {
            if (unsupportedModels.contains(model)) return fallback(GpuMobCaptureDecision.UNSUPPORTED_MODEL);
            descriptor = MeshDescriptor.discover(model, frameIndex);
            if (descriptor == null) {
                unsupportedModels.add(model);
                return fallback(GpuMobCaptureDecision.UNSUPPORTED_MODEL);
            }
            meshes.put(model, descriptor);
            return fallback(GpuMobCaptureDecision.RESOURCES_NOT_READY);
        }
        // A freshly discovered mesh is only used from the following frame on.
        if (descriptor.discoveredFrame == frameIndex) return fallback(GpuMobCaptureDecision.RESOURCES_NOT_READY);
        // A texture lookup that throws becomes null here, and that is reported as an unsupported
        // render type.
        class_2960 texture = texture(renderer, entity);
        if (texture == null) return fallback(GpuMobCaptureDecision.UNSUPPORTED_RENDER_TYPE);
        Batch batch = batch(descriptor, texture);
        // The gate's count is passed to the policy below; the batch is created and observed even
        // when the decision then falls back.
        int previousBatchCount = batchGate.observe(batch);
        class_5944 shader = runtime.shaders().mobShader();
        // ensureGpu uploads the mesh on first use, so the first capture of a mesh can perform GL
        // work.
        boolean resourcesReady = runtime.capabilities().rendererSupported() && shader != null
                && auxTextureState == AuxTextureState.READY
                && descriptor.ensureGpu(shader);
        boolean compatBlocked = client.compat().hasShaderStack() || replacementStackLoaded();
        // When there is no local player, the distance is 0, so distance never rejects the entity.
        double distanceSquared = distanceSquared(entity);
        GpuMobCaptureDecision decision = GpuMobCapturePolicy.decide(
                config,
                true,
                isVanillaEntity(entity),
                isSupportedFamily(entity),
                entity.method_6109(),
                entity.method_5767(),
                class_310.method_1551().method_27022(entity),
                entity.field_6235 > 0,
                entity.field_6213 > 0 || entity.method_29504(),
                entity.method_5765(),
                entity.method_5782(),
                isVanillaClass(model.getClass()) && isVanillaClass(renderer.getClass()),
                supportsRenderType(model, texture),
                resourcesReady,
                compatBlocked,
                distanceSquared,
                previousBatchCount,
                capturedThisFrame < config.gpuMobMaxInstances());
        if (!decision.capture()) return fallback(decision);
        try {
            // Only the top pose matrix is passed on; each bone's transform is rebuilt from it
            // inside writeInstance.
            batch.add(poseStack.method_23760().method_23761(), packedLight, packedOverlay, color);
            capturedThisFrame++;
            capturedTotal++;
            lastDecision = GpuMobCaptureDecision.CAPTURE;
            return true;
        } catch (RuntimeException exception) {
            // A throw here also clears the frame, so instances captured earlier this frame are
            // dropped and not drawn.
            failSession("capture", exception);
            return fallback(GpuMobCaptureDecision.RESOURCES_NOT_READY);
        }
    }

    void draw(class_4184 camera) {
        RenderSystem.assertOnRenderThread();
        // Nothing is drawn unless at least one capture succeeded this frame and the auxiliary
        // textures were probed as ready.
        if (capturedThisFrame == 0 || camera == null || resourceFailure || auxTextureState != AuxTextureState.READY) return;
        class_5944 shader = runtime.shaders().mobShader();
        if (shader == null) return;
        GpuMobAuxTextureBindings bindings;
        try {
            // Failing to open the lightmap and overlay bindings marks them unavailable for the
            // session, so later captures fall back.
            bindings = GpuMobAuxTextureBindings.open(class_310.method_1551());
        } catch (RuntimeException exception) {
            failAuxTextures(exception);
            return;
        }
        // Depth test with LEQUAL and depth writes stay on, while blending and face culling are
        // turned off for every batch.
        try (bindings) {
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            for (Batch batch : batches) {
                if (batch.instanceCount == 0) continue;
                drawBatch(shader, batch, bindings);
                drawnInstances += batch.instanceCount;
                drawnBatches++;
                drawCalls++;
            }
            // glGetError is checked only once, after the first frame that reaches this point; an
            // error there is thrown and ends the session through failSession.
            if (!firstDrawValidated) {
                int error = GL11.glGetError();
                if (error != GL11.GL_NO_ERROR) throw new IllegalStateException("OpenGL error 0x" + Integer.toHexString(error));
                firstDrawValidated = true;
            }
            if (!bindingsReadyLogged) {
                bindingsReadyLogged = true;
                GpuShift.LOGGER.info("GPU Mob Layer bindings ready: shader, mob texture, lightmap and overlay validated.");
            }
        } catch (RuntimeException exception) {
            failSession("draw", exception);
        }
    }

    GpuMobLayerStats stats() {
        GpuV2BetaConfig config = runtime.config();
        // The layer counts as selected only when every condition that can block capture is clear.
        boolean selected = config.gpuMobLayerEnabled() && !resourceFailure && auxTextureState == AuxTextureState.READY
                && runtime.capabilities().rendererSupported() && runtime.shaders().mobReady()
                && !replacementStackLoaded() && !GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack();
        String status;
        // The first matching condition wins, so a renderer error hides any other status, such as
        // an unsupported GPU.
        if (resourceFailure) status = "Renderer error; vanilla fallback";
        else if (auxTextureState == AuxTextureState.UNAVAILABLE) status = "Auxiliary textures unavailable; vanilla fallback";
        else if (auxTextureState == AuxTextureState.UNKNOWN) status = "Waiting for lightmap and overlay textures";
        else if (!runtime.capabilities().rendererSupported()) status = "Unsupported GPU; vanilla fallback";
        else if (!runtime.shaders().mobReady()) status = runtime.shaders().mobStatus();
        else if (replacementStackLoaded() || GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack()) status = "Entity render stack detected; vanilla mob fallback";
        else status = "Ready";
        return new GpuMobLayerStats(selected, drawnInstances, capturedTotal, fallbackTotal,
                drawnBatches, drawCalls, lastDecision, status);
    }

    /**
     * Unlike beginFrame, this leaves frameIndex and the draw counters alone, and it clears the
     * batch gate.
     */
    void clearFrame() {
        capturedThisFrame = 0;
        for (Batch batch : batches) batch.beginFrame();
        batchGate.clear();
    }

    /**
     * The collections are emptied at once, but the GL objects of the old meshes and batches are
     * released from the copies taken here. That release runs immediately on the render thread, or
     * is queued there with recordRenderCall.
     */
    void resetResources() {
        ArrayList<MeshDescriptor> oldMeshes = new ArrayList<>(meshes.values());
        ArrayList<Batch> oldBatches = new ArrayList<>(batches);
        meshes.clear();
        unsupportedModels.clear();
        batchesByMesh.clear();
        batches.clear();
        batchGate.clear();
        // The failure flags are cleared so the next frame probes and tries again; the cached
        // replacement-mod check and the bindings log flag are kept.
        resourceFailure = false;
        firstDrawValidated = false;
        auxTextureState = AuxTextureState.UNKNOWN;
        clearFrame();
        Runnable release = () -> {
            for (MeshDescriptor mesh : oldMeshes) mesh.releaseGpu();
            for (Batch batch : oldBatches) batch.release();
        };
        if (RenderSystem.isOnRenderThread()) release.run();
        else RenderSystem.recordRenderCall(release::run);
    }

    /**
     * The instance buffer texture is created lazily and refilled on every draw, since each frame
     * rewrites the CPU data.
     */
    private void drawBatch(class_5944 shader, Batch batch, GpuMobAuxTextureBindings bindings) {
        batch.ensureGpu();
        batch.upload();
        class_310 minecraft = class_310.method_1551();
        // Samplers 0, 1 and 2 receive the batch texture, the overlay and the light texture; the
        // instance data goes to unit 3 further down.
        shader.method_34583("Sampler0", minecraft.method_1531().method_4619(batch.texture).method_4624());
        shader.method_34583("Sampler1", bindings.overlayTexture());
        shader.method_34583("Sampler2", bindings.lightTexture());
        shader.method_60897(class_293.class_5596.field_27379, RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(), minecraft.method_22683());
        shader.method_35785("BoneCount").method_35649(batch.mesh.boneCount());
        boolean applied = false;
        try {
            shader.method_34586();
            applied = true;
            int instanceSampler = GL20.glGetUniformLocation(shader.method_1270(), "InstanceData");
            // The buffer texture is bound to unit 3, and the shader's InstanceData uniform is set
            // to 3 to read it. Unit 0 is then made active again so later texture binds do not land
            // on unit 3.
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, batch.instanceTexture);
            GL20.glUniform1i(instanceSampler, 3);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL30.glBindVertexArray(batch.mesh.vertexArray);
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, batch.mesh.vertexCount, batch.instanceCount);
        } finally {
            GL30.glBindVertexArray(0);
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            if (applied) shader.method_34585();
        }
    }

    /**
     * Each mesh has a map from texture to batch, so one model drawn with two textures gives two
     * batches and two draw calls.
     */
    private Batch batch(MeshDescriptor descriptor, class_2960 texture) {
        Map<class_2960, Batch> byTexture = batchesByMesh.computeIfAbsent(descriptor, ignored -> new HashMap<>());
        Batch existing = byTexture.get(texture);
        if (existing != null) return existing;
        Batch created = new Batch(descriptor, texture);
        byTexture.put(texture, created);
        batches.add(created);
        return created;
    }

    private boolean fallback(GpuMobCaptureDecision decision) {
        fallbackTotal++;
        lastDecision = decision;
        return false;
    }

    private void failSession(String stage, RuntimeException exception) {
        resourceFailure = true;
        clearFrame();
        GpuShift.LOGGER.warn("GPU Mob Layer {} failed; future mob bases use vanilla rendering.", stage, exception);
    }

    /**
     * The bindings are opened and closed straight away only to check that they can be acquired;
     * success marks the state READY.
     */
    private void probeAuxTextures() {
        try (GpuMobAuxTextureBindings ignored = GpuMobAuxTextureBindings.open(class_310.method_1551())) {
            auxTextureState = AuxTextureState.READY;
        } catch (RuntimeException exception) {
            failAuxTextures(exception);
        }
    }

    private void failAuxTextures(RuntimeException exception) {
        auxTextureState = AuxTextureState.UNAVAILABLE;
        lastDecision = GpuMobCaptureDecision.AUX_TEXTURES_UNAVAILABLE;
        clearFrame();
        GpuShift.LOGGER.warn("GPU Mob Layer could not bind vanilla lightmap/overlay textures; using vanilla mob bases for this session.",
                exception);
    }

    /**
     * A Boolean with null meaning not yet checked, so the mod list is scanned once; after that the
     * first result is returned.
     */
    private boolean replacementStackLoaded() {
        if (replacementStackLoaded != null) return replacementStackLoaded;
        for (String modId : REPLACEMENT_MODS) {
            if (GpuShiftClientServices.modPresence().isLoaded(modId)) {
                replacementStackLoaded = true;
                return true;
            }
        }
        replacementStackLoaded = false;
        return false;
    }

    /**
     * Compares the entity type's registry namespace with "minecraft"; a null id counts as not
     * vanilla.
     */
    private static boolean isVanillaEntity(class_1309 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return id != null && "minecraft".equals(id.method_12836());
    }

    private static boolean isSupportedFamily(class_1309 entity) {
        return entity instanceof class_1429 || entity instanceof class_1480 || entity instanceof class_1421
                || entity instanceof class_3988 || entity instanceof class_1427 || entity instanceof class_7298;
    }

    /**
     * Checks the class name prefix, so a subclass declared outside net.minecraft fails even when
     * its superclass passes.
     */
    private static boolean isVanillaClass(Class<?> type) {
        return type != null && type.getName().startsWith("net.minecraft.");
    }

    /**
     * The model's method_23500 result for the texture must match class_1921.method_23578 for the
     * same texture, by identity or equals. Any exception counts as unsupported.
     */
    private static boolean supportsRenderType(class_583<?> model, class_2960 texture) {
        try {
            class_1921 actual = model.method_23500(texture);
            return actual == class_1921.method_23578(texture)
                    || actual.equals(class_1921.method_23578(texture));
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private static double distanceSquared(class_1309 entity) {
        class_310 minecraft = class_310.method_1551();
        return minecraft.field_1724 == null ? 0.0D : entity.method_5858(minecraft.field_1724);
    }

    private static class_2960 texture(class_922<?, ?> renderer, class_1309 entity) {
        try {
            return renderer.method_3931(entity);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private enum AuxTextureState {
        UNKNOWN,
        READY,
        UNAVAILABLE
    }

    /**
     * Holds a model's flattened bones and triangle data, plus its vertex array and buffer once
     * uploaded. Parent indices always precede their children.
     */
    private static final class MeshDescriptor {
        private final class_630[] bones;
        private final int[] parents;
        private final float[] vertices;
        /**
         * Per-bone scratch matrices are reused across instances, so writeInstance must not run for
         * two instances at once.
         */
        private final Matrix4f[] poseScratch;
        private final Matrix3f[] normalScratch;
        private final boolean[] treeVisible;
        private final long discoveredFrame;
        private int vertexArray;
        private int vertexBuffer;
        private int vertexCount;
        private boolean gpuFailed;

        private MeshDescriptor(class_630[] bones, int[] parents, float[] vertices, long discoveredFrame) {
            this.bones = bones;
            this.parents = parents;
            this.vertices = vertices;
            this.discoveredFrame = discoveredFrame;
            this.poseScratch = new Matrix4f[bones.length];
            this.normalScratch = new Matrix3f[bones.length];
            this.treeVisible = new boolean[bones.length];
            for (int index = 0; index < bones.length; index++) {
                poseScratch[index] = new Matrix4f();
                normalScratch[index] = new Matrix3f();
            }
        }

        /**
         * Cubes are emitted with an identity pose, so the vertices stay in bone-local space and
         * the per-instance matrices place them. Bone and vertex limits, an empty result,
         * reflection errors and runtime errors all return null.
         */
        static MeshDescriptor discover(class_583<?> model, long frameIndex) {
            try {
                List<class_630> roots = discoverRoots(model);
                if (roots.isEmpty()) return null;
                ArrayList<class_630> bones = new ArrayList<>();
                ArrayList<Integer> parents = new ArrayList<>();
                Set<class_630> visited = Collections.newSetFromMap(new IdentityHashMap<>());
                // Roots are walked in order, so a part reachable from two roots is recorded once,
                // under the first.
                for (class_630 root : roots) appendBone(root, -1, bones, parents, visited);
                if (bones.isEmpty() || bones.size() > MAX_BONES) return null;
                VertexCollector collector = new VertexCollector();
                class_4587 identity = new class_4587();
                for (int bone = 0; bone < bones.size(); bone++) {
                    collector.bone = bone;
                    // collector.bone is set before each bone's cubes are emitted, so every vertex
                    // records the bone it belongs to.
                    for (class_630.class_628 cube : ((ModelPartAccessor) (Object) bones.get(bone)).gpushift$getCubes()) {
                        cube.method_32089(identity.method_23760(), collector, 0, 0, -1);
                    }
                }
                float[] vertices = collector.finish();
                if (vertices.length == 0 || vertices.length / FLOATS_PER_VERTEX > MAX_VERTICES) return null;
                int[] parentArray = new int[parents.size()];
                for (int index = 0; index < parents.size(); index++) parentArray[index] = parents.get(index);
                return new MeshDescriptor(bones.toArray(class_630[]::new), parentArray, vertices, frameIndex);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                GpuShift.LOGGER.debug("GPU Mob mesh discovery rejected {}.", model.getClass().getName(), exception);
                return null;
            }
        }

        int boneCount() {
            return bones.length;
        }

        // Per instance: 7 texels per bone (pose matrix and normal matrix), then 2 texels of light, overlay and color.
        int floatsPerInstance() {
            return (bones.length * MATRIX_TEXELS_PER_BONE + INSTANCE_META_TEXELS) * FLOATS_PER_TEXEL;
        }

        /**
         * A vertex array that is already nonzero means the upload is done. After a failure
         * gpuFailed blocks retries until releaseGpu clears it, which resetResources does.
         */
        boolean ensureGpu(class_5944 shader) {
            if (vertexArray != 0) return true;
            if (gpuFailed || shader == null) return false;
            try {
                vertexArray = GL30.glGenVertexArrays();
                vertexBuffer = GL15.glGenBuffers();
                GL30.glBindVertexArray(vertexArray);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
                java.nio.FloatBuffer data = BufferUtils.createFloatBuffer(vertices.length);
                data.put(vertices).flip();
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
                // The stride is 48 bytes and the offsets are 0, 12, 20 and 36 bytes. The Color
                // attribute at 20 bytes starts with the bone index, followed by the three zeros.
                int stride = FLOATS_PER_VERTEX * Float.BYTES;
                bindAttribute(shader, "Position", 3, stride, 0L);
                bindAttribute(shader, "UV0", 2, stride, 3L * Float.BYTES);
                bindAttribute(shader, "Color", 4, stride, 5L * Float.BYTES);
                bindAttribute(shader, "Normal", 3, stride, 9L * Float.BYTES);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
                GL30.glBindVertexArray(0);
                vertexCount = vertices.length / FLOATS_PER_VERTEX;
                return true;
            } catch (RuntimeException exception) {
                releaseGpu();
                gpuFailed = true;
                GpuShift.LOGGER.debug("GPU Mob mesh upload failed.", exception);
                return false;
            }
        }

        /**
         * Uses only absolute puts, so the buffer's position is unchanged. With 10 bones an
         * instance spans (10*7+2)*4 = 288 floats, and bone 3 starts at offset+84.
         */
        void writeInstance(java.nio.FloatBuffer target, int offset, Matrix4f basePose, int light,
                           int overlay, int color) {
            for (int index = 0; index < bones.length; index++) {
                class_630 part = bones[index];
                Matrix4f pose = poseScratch[index];
                // This works because appendBone numbers parents first, so the parent's pose and
                // visibility are already computed for this instance. A hidden part hides all its
                // descendants.
                boolean parentVisible = parents[index] < 0 || treeVisible[parents[index]];
                treeVisible[index] = parentVisible && part.field_3665;
                if (parents[index] < 0) {
                    pose.set(basePose);
                } else {
                    pose.set(poseScratch[parents[index]]);
                }
                // Translation uses the part's fields divided by 16. The rotation is skipped when
                // all three angles are zero, and the scale is applied last.
                pose.translate(part.field_3657 / 16.0F, part.field_3656 / 16.0F, part.field_3655 / 16.0F);
                if (part.field_3654 != 0.0F || part.field_3675 != 0.0F || part.field_3674 != 0.0F) {
                    pose.rotateZYX(part.field_3674, part.field_3675, part.field_3654);
                }
                pose.scale(part.field_37938, part.field_37939, part.field_37940);
                Matrix3f normal = normalScratch[index];
                // A scale near zero on any axis would make the inverse fail. In that case the
                // identity is used, and the bone's visibility flag is 0.
                boolean nonSingular = Math.abs(part.field_37938) > 1.0E-5F
                        && Math.abs(part.field_37939) > 1.0E-5F
                        && Math.abs(part.field_37940) > 1.0E-5F;
                if (nonSingular) normal.set(pose).invert().transpose();
                else normal.identity();
                int boneOffset = offset + index * MATRIX_TEXELS_PER_BONE * FLOATS_PER_TEXEL;
                putMatrix4(target, boneOffset, pose);
                putNormal3(target, boneOffset + 16, normal,
                        treeVisible[index] && !part.field_38456 && nonSingular ? 1.0F : 0.0F);
            }
            // The meta texels follow the last bone: 4 floats of light and overlay coordinates,
            // then color. For color 0xFF804020 these are about 0.502, 0.251, 0.125 and 1.0.
            int meta = offset + bones.length * MATRIX_TEXELS_PER_BONE * FLOATS_PER_TEXEL;
            target.put(meta, GpuMobTextureCoordinates.lightU(light));
            target.put(meta + 1, GpuMobTextureCoordinates.lightV(light));
            target.put(meta + 2, GpuMobTextureCoordinates.overlayU(overlay));
            target.put(meta + 3, GpuMobTextureCoordinates.overlayV(overlay));
            target.put(meta + 4, (color >> 16 & 255) / 255.0F);
            target.put(meta + 5, (color >> 8 & 255) / 255.0F);
            target.put(meta + 6, (color & 255) / 255.0F);
            target.put(meta + 7, (color >>> 24 & 255) / 255.0F);
        }

        /**
         * Clearing gpuFailed lets a later ensureGpu try the upload again.
         */
        void releaseGpu() {
            if (vertexArray != 0) GL30.glDeleteVertexArrays(vertexArray);
            if (vertexBuffer != 0) GL15.glDeleteBuffers(vertexBuffer);
            vertexArray = 0;
            vertexBuffer = 0;
            vertexCount = 0;
            gpuFailed = false;
        }

        /**
         * A class_5597 model gives its single root directly. Other models are scanned reflectively
         * for non-static class_630 fields up their class_583 superclass chain, and any candidate
         * reachable from another candidate is dropped. For fields a, b and c where c is a child of
         * b, the roots are a and b.
         */
        private static List<class_630> discoverRoots(class_583<?> model) throws ReflectiveOperationException {
            if (model instanceof class_5597<?> hierarchical) return List.of(hierarchical.method_32008());
            Set<class_630> candidates = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Class<?> type = model.getClass(); type != null && class_583.class.isAssignableFrom(type);
                 type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !class_630.class.isAssignableFrom(field.getType())) continue;
                    if (!field.trySetAccessible()) continue;
                    Object value = field.get(model);
                    if (value instanceof class_630 part) candidates.add(part);
                }
            }
            if (candidates.isEmpty()) return List.of();
            Set<class_630> descendants = Collections.newSetFromMap(new IdentityHashMap<>());
            for (class_630 candidate : candidates) markDescendants(candidate, descendants);
            ArrayList<class_630> roots = new ArrayList<>();
            for (class_630 candidate : candidates) if (!descendants.contains(candidate)) roots.add(candidate);
            // If every candidate is a descendant of another, as in a cycle, all candidates are
            // kept as roots.
            return roots.isEmpty() ? new ArrayList<>(candidates) : roots;
        }

        private static void markDescendants(class_630 parent, Set<class_630> descendants) {
            for (class_630 child : ((ModelPartAccessor) (Object) parent).gpushift$getChildren().values()) {
                if (descendants.add(child)) markDescendants(child, descendants);
            }
        }

        private static void appendBone(class_630 part, int parent, List<class_630> bones, List<Integer> parents,
                                       Set<class_630> visited) {
            // The visited set stops cycles and duplicate parts. The walk is depth-first pre-order,
            // so a child's index is always greater than its parent's.
            if (!visited.add(part)) return;
            int index = bones.size();
            bones.add(part);
            parents.add(parent);
            for (class_630 child : ((ModelPartAccessor) (Object) part).gpushift$getChildren().values()) {
                appendBone(child, index, bones, parents, visited);
            }
        }

        private static void bindAttribute(class_5944 shader, String name, int size, int stride, long offset) {
            int location = GL20.glGetAttribLocation(shader.method_1270(), name);
            // Throwing here makes ensureGpu release the half-built vertex array and mark the mesh
            // failed.
            if (location < 0) throw new IllegalStateException("Missing shader attribute " + name);
            GL20.glEnableVertexAttribArray(location);
            GL20.glVertexAttribPointer(location, size, GL11.GL_FLOAT, false, stride, offset);
        }

        private static void putMatrix4(java.nio.FloatBuffer target, int offset, Matrix4f value) {
            target.put(offset, value.m00()).put(offset + 1, value.m01()).put(offset + 2, value.m02()).put(offset + 3, value.m03());
            target.put(offset + 4, value.m10()).put(offset + 5, value.m11()).put(offset + 6, value.m12()).put(offset + 7, value.m13());
            target.put(offset + 8, value.m20()).put(offset + 9, value.m21()).put(offset + 10, value.m22()).put(offset + 11, value.m23());
            target.put(offset + 12, value.m30()).put(offset + 13, value.m31()).put(offset + 14, value.m32()).put(offset + 15, value.m33());
        }

        /**
         * Three texels hold the matrix rows. Only the first row's fourth float is used, for the
         * visibility flag; the other two are zero.
         */
        private static void putNormal3(java.nio.FloatBuffer target, int offset, Matrix3f value, float visible) {
            target.put(offset, value.m00()).put(offset + 1, value.m01()).put(offset + 2, value.m02()).put(offset + 3, visible);
            target.put(offset + 4, value.m10()).put(offset + 5, value.m11()).put(offset + 6, value.m12()).put(offset + 7, 0.0F);
            target.put(offset + 8, value.m20()).put(offset + 9, value.m21()).put(offset + 10, value.m22()).put(offset + 11, 0.0F);
        }
    }

    /**
     * Instances of one mesh drawn with one texture. CPU data lives in a manually allocated buffer
     * and GPU data in a buffer texture; both grow and are reused across frames.
     */
    private static final class Batch {
        private final MeshDescriptor mesh;
        private final class_2960 texture;
        private java.nio.FloatBuffer instanceData;
        private int cpuCapacity;
        private int instanceCount;
        private int instanceBuffer;
        private int instanceTexture;
        private int gpuCapacityBytes;

        private Batch(MeshDescriptor mesh, class_2960 texture) {
            this.mesh = mesh;
            this.texture = texture;
        }

        void beginFrame() {
            instanceCount = 0;
        }

        void add(Matrix4f basePose, int packedLight, int packedOverlay, int color) {
            ensureCpuCapacity(instanceCount + 1);
            int offset = instanceCount * mesh.floatsPerInstance();
            mesh.writeInstance(instanceData, offset, basePose, packedLight, packedOverlay, color);
            instanceCount++;
        }

        /**
         * Creates a buffer and binds a texture view of it as RGBA32F, so each texel is the 4
         * floats that FLOATS_PER_TEXEL assumes.
         */
        void ensureGpu() {
            if (instanceBuffer != 0) return;
            instanceBuffer = GL15.glGenBuffers();
            instanceTexture = GL11.glGenTextures();
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, instanceTexture);
            GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, instanceBuffer);
            GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
        }

        /**
         * A duplicate is used so the shared buffer's position and limit stay untouched. The GPU
         * buffer is reallocated only when it grows: 1152 bytes on an empty buffer allocates 4096,
         * and 5000 bytes then allocates 8192.
         */
        void upload() {
            int floatCount = instanceCount * mesh.floatsPerInstance();
            int byteCount = floatCount * Float.BYTES;
            java.nio.FloatBuffer upload = instanceData.duplicate();
            upload.position(0).limit(floatCount);
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instanceBuffer);
            if (gpuCapacityBytes < byteCount) {
                gpuCapacityBytes = Math.max(byteCount, Math.max(4096, gpuCapacityBytes * 2));
                GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, gpuCapacityBytes, GL15.GL_STREAM_DRAW);
            }
            // Only the floats of this frame's instances are written, from offset 0; capacity
            // beyond them is left as it was.
            GL15.glBufferSubData(GL31.GL_TEXTURE_BUFFER, 0L, upload);
            GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
        }

        void release() {
            if (instanceBuffer != 0) GL15.glDeleteBuffers(instanceBuffer);
            if (instanceTexture != 0) GL11.glDeleteTextures(instanceTexture);
            if (instanceData != null) MemoryUtil.memFree(instanceData);
            instanceBuffer = 0;
            instanceTexture = 0;
            instanceData = null;
            cpuCapacity = 0;
            gpuCapacityBytes = 0;
        }

        /**
         * Capacity starts at 4 and doubles, so 1 required gives 4 and then 5 required gives 8.
         * Instances already written are copied into the new buffer, whose position is reset to 0.
         */
        private void ensureCpuCapacity(int requiredInstances) {
            if (requiredInstances <= cpuCapacity) return;
            int nextCapacity = Math.max(4, cpuCapacity);
            while (nextCapacity < requiredInstances) nextCapacity *= 2;
            java.nio.FloatBuffer replacement = MemoryUtil.memAllocFloat(nextCapacity * mesh.floatsPerInstance());
            if (instanceData != null && instanceCount > 0) {
                java.nio.FloatBuffer old = instanceData.duplicate();
                old.position(0).limit(instanceCount * mesh.floatsPerInstance());
                replacement.put(old);
                replacement.position(0);
                MemoryUtil.memFree(instanceData);
            }
            instanceData = replacement;
            cpuCapacity = nextCapacity;
        }
    }

    // Collects model cube quads as triangles: position, UV, bone index, unused color slots, normal.
    private static final class VertexCollector implements class_4588 {
        private final FloatArray output = new FloatArray();
        /**
         * One quad of 4 vertices times 8 floats: position, UV and normal.
         */
        private final float[] quad = new float[32];
        private int quadVertices;
        private int bone;
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;

        /**
         * Position and UV are only stored. A vertex is committed when the normal arrives, so each
         * vertex needs its normal call last.
         */
        public class_4588 method_22912(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /**
         * Color, overlay and light calls are ignored; those values come per instance from the meta
         * texels.
         */
        public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        @Override public class_4588 method_22913(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }
        public class_4588 method_60796(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }

        public class_4588 method_22914(float normalX, float normalY, float normalZ) {
            int offset = quadVertices * 8;
            quad[offset] = x;
            quad[offset + 1] = y;
            quad[offset + 2] = z;
            quad[offset + 3] = u;
            quad[offset + 4] = v;
            quad[offset + 5] = normalX;
            quad[offset + 6] = normalY;
            quad[offset + 7] = normalZ;
            quadVertices++;
            // Each completed quad becomes two triangles, (0,1,2) and (0,2,3), giving 6 vertices or
            // 72 floats.
            if (quadVertices == 4) {
                append(0); append(1); append(2);
                append(0); append(2); append(3);
                quadVertices = 0;
            }
            return this;
        }

        /**
         * A quad left with fewer than 4 vertices throws, and discover then rejects the whole
         * model.
         */
        float[] finish() {
            if (quadVertices != 0) throw new IllegalStateException("Incomplete model quad");
            return output.toArray();
        }

        private void append(int vertex) {
            int offset = vertex * 8;
            output.add(quad[offset]);
            output.add(quad[offset + 1]);
            output.add(quad[offset + 2]);
            output.add(quad[offset + 3]);
            output.add(quad[offset + 4]);
            output.add(bone);
            output.add(0.0F);
            output.add(0.0F);
            output.add(0.0F);
            output.add(quad[offset + 5]);
            output.add(quad[offset + 6]);
            output.add(quad[offset + 7]);
        }
    }

    /**
     * A growable primitive float list with an initial capacity of 4096 that doubles when full, to
     * avoid boxing each vertex component.
     */
    private static final class FloatArray {
        private float[] values = new float[4096];
        private int size;

        void add(float value) {
            if (size == values.length) {
                float[] grown = new float[values.length * 2];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[size++] = value;
        }

        /**
         * Returns a trimmed copy holding exactly size floats, so the internal array can keep its
         * spare capacity.
         */
        float[] toArray() {
            float[] result = new float[size];
            System.arraycopy(values, 0, result, 0, size);
            return result;
        }
    }
}
