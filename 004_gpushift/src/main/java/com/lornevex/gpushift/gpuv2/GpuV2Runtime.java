/*
 * Client-side hub for the V2 GPU particle and mob layers. One shared instance loads the persisted
 * beta settings, builds the particle backend, mob renderer and calibration runtime, and installs
 * itself into the service registries. It then forwards UI, telemetry and calibration calls to
 * those parts, each behind a null check, so calls made before initialize do nothing or return
 * inactive defaults. GPU setup waits for the render thread: gpuInitialized turns true only when
 * ensureGpuInitialized succeeds there, and beginGpuFrame and reloadShader trigger it. The
 * effective config applies any active smart-calibration overrides over the persistent settings,
 * and most setters clear the renderer state that the changed option affects.
 */
package com.lornevex.gpushift.gpuv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuBottleneckServices;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.client.beta.GpuParticleBackendServices;
import com.lornevex.gpushift.client.beta.GpuV2UiBridge;
import com.lornevex.gpushift.client.beta.GpuV2UiServices;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.BottleneckSnapshot;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuMobLayerStats;
import com.lornevex.gpushift.core.GpuMobMode;
import com.lornevex.gpushift.core.GpuParticleBackendMode;
import com.lornevex.gpushift.core.GpuV2BetaConfig;
import com.lornevex.gpushift.core.GpuV2Capabilities;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.LivingEntity;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;

public final class GpuV2Runtime implements GpuV2UiBridge {
    /**
     * The only instance; the private constructor blocks any other.
     */
    public static final GpuV2Runtime INSTANCE = new GpuV2Runtime();

    /**
     * Made eagerly, unlike the fields below, which stay null until initialize assigns them.
     */
    private final GpuV2ShaderManager shaders = new GpuV2ShaderManager();
    private GpuV2BetaSettingsStore settings;
    private GpuParticleV2Backend backend;
    private GpuMobV2Renderer mobRenderer;
    private GpuFrameTimer timer;
    private SmartCalibrationClientRuntime smartCalibration;
    /**
     * All false until a detection attempt succeeds, and reset to all false when one fails.
     */
    private GpuV2Capabilities capabilities = new GpuV2Capabilities(false, false, false);
    /**
     * Set by initialize; gpuInitialized is set only by a successful detection on the render
     * thread; gpuReadyLogged keeps the ready message to a single log line.
     */
    private boolean initialized;
    private boolean gpuInitialized;
    private boolean gpuReadyLogged;

    private GpuV2Runtime(){
    }

    /**
     * Idempotent and synchronized. Settings load first, so config() returns persisted values
     * rather than defaults by the time the backend and renderer are built and installed.
     */
    public synchronized void initialize(){
        if (initialized){
            return;
        }
        // Set before any step runs, so a call that fails partway through is not retried by later
        // calls.
        initialized = true;
        settings = GpuV2BetaSettingsStore.load(GpuShiftClientServices.platform().configDirectory());
        detectCapabilities();
        backend = new GpuParticleV2Backend(this);
        mobRenderer = new GpuMobV2Renderer(this);
        GpuParticleBackendServices.install(backend);
        GpuV2UiServices.install(this);
        // Passed as a method reference, so each snapshot reads whatever timer is current at that
        // moment.
        GpuBottleneckServices.install(this::bottleneckSnapshot);
        smartCalibration = new SmartCalibrationClientRuntime(this);
        smartCalibration.initialize();
        GpuShift.LOGGER.info("GpuShift GPU Particle Layer V2 beta armed; waiting for the render context.");
    }

    /**
     * Runs at the start of each frame. Because ready() checks only the particle shader, a missing
     * particle shader brings a reload attempt on every frame, while a mob-shader failure alone
     * does not.
     */
    public void beginGpuFrame(){
        ensureGpuInitialized();
        if (gpuInitialized && !shaders.ready()){
            shaders.reload(Minecraft.getInstance().getResourceManager());
        }
        if (timer != null){
            // begin and end in endGpuFrame both read the detector flag from the effective config,
            // so calibration overrides apply to them.
            timer.begin(config().bottleneckDetectorEnabled());
        }
        if (mobRenderer != null){
            mobRenderer.beginFrame();
        }
    }

    public void endGpuFrame(){
        if (timer != null){
            timer.end(config().bottleneckDetectorEnabled());
        }
    }

    /**
     * Ignored before initialize or when resources is null. The work runs at once on the render
     * thread and is otherwise queued with RenderSystem.recordRenderCall.
     */
    public synchronized void reloadShader(ResourceProvider resources){
        if (!initialized || resources == null){
            return;
        }
        Runnable reload = () -> {
            // A running calibration is cancelled and its overrides restored before anything is
            // rebuilt.
            if (smartCalibration != null){
                smartCalibration.cancelAndRestore();
            }
            ensureGpuInitialized();
            // Detection failed, so no GPU resources exist to rebuild; the shaders are left as they
            // are.
            if (!gpuInitialized){
                return;
            }
            // Backend and mob resources are released before shaders.reload closes the old programs
            // and builds new ones.
            if (backend != null){
                backend.releaseGpuResources();
                backend.clear();
            }
            if (mobRenderer != null){
                mobRenderer.resetResources();
            }
            shaders.reload(resources);
        };
        if (RenderSystem.isOnRenderThread()){
            reload.run();
        } else {
            RenderSystem.recordRenderCall(reload::run);
        }
    }

    @Override
    public boolean available(){
        // True as soon as initialize has begun, even if GPU setup has not yet happened.
        return initialized;
    }

    @Override
    public GpuV2BetaConfig config(){
        GpuV2BetaConfig persistent = persistentConfig();
        return smartCalibration == null ? persistent : smartCalibration.effectiveGpu(persistent);
    }

    /**
     * Returns defaults before initialize. It never includes calibration overrides; config() adds
     * them.
     */
    GpuV2BetaConfig persistentConfig(){
        return settings == null ? GpuV2BetaConfig.defaults() : settings.snapshot();
    }

    /**
     * No-op before initialize. Afterwards the particle backend and the current mob frame are
     * cleared, so nothing drawn under the old settings carries over.
     */
    void applyPersistentConfig(GpuV2BetaConfig config){
        if (settings != null){
            settings.apply(config);
            if (backend != null){
                backend.clear();
            }
            if (mobRenderer != null){
                mobRenderer.clearFrame();
            }
        }
    }

    @Override
    public GpuV2StatusSnapshot status(){
        return backend == null ? GpuV2StatusSnapshot.inactive() : backend.v2Status();
    }

    @Override
    public GpuMobLayerStats mobStatus(){
        return mobRenderer == null ? GpuMobLayerStats.inactive() : mobRenderer.stats();
    }

    @Override
    public void setBackend(GpuParticleBackendMode backend){
        if (settings != null){
            settings.setBackend(backend);
            if (this.backend != null){
                this.backend.clear();
            }
        }
    }

    @Override
    public void setBottleneckDetectorEnabled(boolean enabled){
        if (settings != null){
            settings.setBottleneckDetectorEnabled(enabled);
            // The timer's collected samples are dropped every time the detector is toggled.
            if (timer != null){
                timer.reset();
            }
        }
    }

    @Override
    public void setGpuMobLayerEnabled(boolean enabled){
        if (settings != null){
            settings.setGpuMobLayerEnabled(enabled);
            if (mobRenderer != null){
                mobRenderer.clearFrame();
            }
        }
    }

    @Override
    public void setGpuMobMode(GpuMobMode mode){
        if (settings != null){
            settings.setGpuMobMode(mode);
            if (mobRenderer != null){
                mobRenderer.clearFrame();
            }
        }
    }

    @Override
    public void setGpuMobStartDistance(int blocks){
        // Start distance and, below, the debug overlay change without clearing the mob frame,
        // unlike the other mob setters.
        if (settings != null){
            settings.setGpuMobStartDistance(blocks);
        }
    }

    @Override
    public void setGpuMobMaxInstances(int maxInstances){
        if (settings != null){
            settings.setGpuMobMaxInstances(maxInstances);
            if (mobRenderer != null){
                mobRenderer.clearFrame();
            }
        }
    }

    @Override
    public void setGpuMobDebugOverlay(boolean enabled){
        if (settings != null){
            settings.setGpuMobDebugOverlay(enabled);
        }
    }

    public boolean captureMobBase(
            LivingEntityRenderer<?, ?> renderer,
            EntityModel<?> model,
            LivingEntity entity,
            PoseStack poseStack,
            int packedLight,
            int packedOverlay,
            int argb
    ){
        // Returns false before initialize; otherwise returns whatever the mob renderer's capture
        // reports.
        return mobRenderer != null && mobRenderer.capture(renderer, model, entity, poseStack, packedLight, packedOverlay, argb);
    }

    public void drawGpuMobs(Camera camera){
        if (mobRenderer != null){
            mobRenderer.draw(camera);
        }
    }

    public void resetGpuMobResources(){
        if (mobRenderer != null){
            mobRenderer.resetResources();
        }
    }

    @Override
    public void resetTransientResources(){
        if (smartCalibration != null){
            smartCalibration.cancelAndRestore();
        }
        resetGpuMobResources();
    }

    @Override
    public boolean startSmartCalibration(){
        return smartCalibration != null && smartCalibration.start();
    }

    @Override
    public boolean smartCalibrationRunning(){
        return smartCalibration != null && smartCalibration.running();
    }

    @Override
    public void cancelSmartCalibration(){
        if (smartCalibration != null){
            smartCalibration.cancelAndRestore();
        }
    }

    @Override
    public boolean calibrationTelemetryActive(){
        return smartCalibration != null && smartCalibration.telemetryActive();
    }

    @Override
    public void recordSmartCalibrationFrame(long nowNanos, double frameMillis){
        if (smartCalibration != null){
            smartCalibration.recordFrame(nowNanos, frameMillis);
        }
    }

    @Override
    public void tickSmartCalibration(long nowNanos){
        if (smartCalibration != null){
            smartCalibration.tick(nowNanos);
        }
    }

    @Override
    public void recordParticleCandidate(boolean safe){
        if (smartCalibration != null){
            smartCalibration.recordParticle(safe);
        }
    }

    @Override
    public void recordEntityCandidate(boolean distant){
        if (smartCalibration != null){
            smartCalibration.recordEntity(distant);
        }
    }

    @Override
    public void recordGpuMobCandidate(String bucketKey, boolean eligible){
        if (smartCalibration != null){
            smartCalibration.recordMob(bucketKey, eligible);
        }
    }

    @Override
    public void recordBlockEntityCandidate(boolean distant){
        if (smartCalibration != null){
            smartCalibration.recordBlockEntity(distant);
        }
    }

    @Override
    public void recordItemFrameCandidate(boolean distant){
        if (smartCalibration != null){
            smartCalibration.recordItemFrame(distant);
        }
    }

    @Override
    public ConfigSnapshot effectiveMainConfig(ConfigSnapshot persistent){
        return smartCalibration == null ? persistent : smartCalibration.effectiveMain(persistent);
    }

    @Override
    public BlockEntityBudgetConfig effectiveBlockEntityConfig(
            BlockEntityBudgetConfig persistent
    ){
        return smartCalibration == null ? persistent : smartCalibration.effectiveBlockEntities(persistent);
    }

    @Override
    public AutoTuneRecommendation smartCalibrationRecommendation(){
        // Null before initialize, so callers receive no recommendation object at all.
        return smartCalibration == null ? null : smartCalibration.recommendationView();
    }

    @Override
    public boolean applySmartCalibrationRecommendation(){
        return smartCalibration != null && smartCalibration.applyRecommendation();
    }

    @Override
    public boolean consumeSmartCalibrationResultReady(){
        return smartCalibration != null && smartCalibration.consumeResultReady();
    }

    @Override
    public List<Component> smartCalibrationOverlayLines(){
        // Empty list and empty strings stand in when calibration does not exist.
        return smartCalibration == null ? List.of() : smartCalibration.overlayLines();
    }

    @Override
    public String smartCalibrationDetails(){
        return smartCalibration == null ? "" : smartCalibration.details();
    }

    @Override
    public String smartCalibrationReportPath(){
        return smartCalibration == null ? "" : smartCalibration.reportPath();
    }

    GpuV2Capabilities capabilities(){
        return capabilities;
    }

    GpuV2ShaderManager shaders(){
        return shaders;
    }

    BottleneckSnapshot bottleneckSnapshot(){
        // Unavailable before detection or after a failed one, because both leave timer null.
        return timer == null ? BottleneckSnapshot.unavailable() : timer.snapshot(config().bottleneckDetectorEnabled());
    }

    String capabilityStatus(){
        // Checked in order: render-thread setup first, then OpenGL 3.1 support, then timer-query
        // support.
        if (!gpuInitialized){
            return "Waiting for render thread";
        }
        if (!capabilities.rendererSupported()){
            return "V2 unsupported; vanilla fallback";
        }
        return capabilities.timerQuery() ? "V2 + timer query ready" : "V2 ready; detector unavailable";
    }

    void resetSession(){
        if (timer != null){
            timer.reset();
        }
    }

    /**
     * Requires OpenGL 3.1 for rendering, treats shader support as the same flag, and counts timer
     * queries as supported through core 3.3 or ARB_timer_query. A RuntimeException thrown by
     * GL.getCapabilities, as LWJGL does when the calling thread has no current context, yields
     * false and all-false capabilities.
     */
    private boolean detectCapabilities(){
        try {
            GLCapabilities capabilities = GL.getCapabilities();
            boolean rendererSupported = capabilities.OpenGL31;
            boolean shaderSupported = rendererSupported;
            boolean timerSupported = capabilities.OpenGL33 || capabilities.GL_ARB_timer_query;
            this.capabilities = new GpuV2Capabilities(rendererSupported, shaderSupported, timerSupported);
            // Each successful call replaces the timer, so render-thread detection discards any
            // timer made during initialize.
            this.timer = new GpuFrameTimer(new OpenGlTimestampQueryProvider(capabilities.OpenGL33, capabilities.GL_ARB_timer_query));
            return true;
        } catch (RuntimeException exception){
            this.capabilities = new GpuV2Capabilities(false, false, false);
            this.timer = null;
            return false;
        }
    }

    private void ensureGpuInitialized(){
        // Off the render thread this does nothing. After a failed detection gpuInitialized stays
        // false, so the next render-thread call tries again.
        if (gpuInitialized || !RenderSystem.isOnRenderThread()){
            return;
        }
        gpuInitialized = detectCapabilities();
        if (gpuInitialized && !gpuReadyLogged){
            gpuReadyLogged = true;
            GpuShift.LOGGER.info("GpuShift GPU Particle Layer V2 beta initialized: {}.", capabilityStatus());
        }
    }
}
