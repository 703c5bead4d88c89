/*
 * Ties the beta GPU particle layer, the mob layer, the GPU frame timer and smart calibration into
 * one shared instance that also serves as the UI bridge. initialize() runs once: it loads the
 * persisted settings, builds the particle backend and mob renderer, registers them and this bridge
 * with their service holders, and starts calibration. Detecting GL capabilities and loading
 * shaders wait for a call on the render thread, through beginGpuFrame or reloadShader. Each frame,
 * beginGpuFrame and endGpuFrame drive the timer, and config() lays calibration overrides over the
 * saved settings. Most bridge methods pass the call on to a component, or return an inactive or
 * empty default while that component is null.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuBottleneckServices;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBackendServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuV2UiBridge;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuV2UiServices;
import com.lornevex.gpushift.fabricuniversal.core.AutoTuneRecommendation;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.fabricuniversal.core.BottleneckSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleBackendMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2Capabilities;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_5912;
import net.minecraft.class_922;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;

public final class GpuV2Runtime implements GpuV2UiBridge {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final GpuV2Runtime INSTANCE = new GpuV2Runtime();

    private final GpuV2ShaderManager shaders = new GpuV2ShaderManager();
    /**
     * Stays null until initialize(); every setter checks for null, so calls made before that point
     * are ignored.
     */
    private GpuV2BetaSettingsStore settings;
    private GpuParticleV2Backend backend;
    private GpuMobV2Renderer mobRenderer;
    /**
     * Replaced on each detectCapabilities() run; null when detection threw.
     */
    private GpuFrameTimer timer;
    private SmartCalibrationClientRuntime smartCalibration;
    private GpuV2Capabilities capabilities = new GpuV2Capabilities(false, false, false);
    /**
     * initialized flips once in initialize(); gpuInitialized becomes true once detection on the
     * render thread finishes without throwing; gpuReadyLogged keeps the ready message to a single
     * log line.
     */
    private boolean initialized;
    private boolean gpuInitialized;
    private boolean gpuReadyLogged;

    private GpuV2Runtime() {
    }

    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set before any component is built, so if a later step throws, the next calls
        // still return early instead of building everything again.
        initialized = true;
        settings = GpuV2BetaSettingsStore.load(GpuShiftClientServices.platform().configDirectory());
        // Off the render thread this detection may throw and leave every capability false and the
        // timer null; ensureGpuInitialized runs it again once on the render thread.
        detectCapabilities();
        backend = new GpuParticleV2Backend(this);
        mobRenderer = new GpuMobV2Renderer(this);
        GpuParticleBackendServices.install(backend);
        GpuV2UiServices.install(this);
        GpuBottleneckServices.install(this::bottleneckSnapshot);
        smartCalibration = new SmartCalibrationClientRuntime(this);
        smartCalibration.initialize();
        GpuShift.LOGGER.info("GpuShift GPU Particle Layer V2 beta armed; waiting for the render context.");
    }

    public void beginGpuFrame() {
        ensureGpuInitialized();
        // ready() checks only the particle shader, so while that shader keeps failing to load,
        // both shaders are closed and rebuilt on every frame.
        if (gpuInitialized && !shaders.ready()) {
            shaders.reload(class_310.method_1551().method_1478());
        }
        if (timer != null) {
            // The detector flag comes from the effective config, so a calibration override can
            // switch timing on or off.
            timer.begin(config().bottleneckDetectorEnabled());
        }
        if (mobRenderer != null) {
            mobRenderer.beginFrame();
        }
    }

    public void endGpuFrame() {
        if (timer != null) {
            timer.end(config().bottleneckDetectorEnabled());
        }
    }

    public synchronized void reloadShader(class_5912 resources) {
        // Before initialize() no components exist, and a null resource manager cannot load
        // shaders, so the call does nothing.
        if (!initialized || resources == null) {
            return;
        }
        Runnable reload = () -> {
            // Calibration is cancelled and its restore runs first; after that, particle and mob
            // resources are dropped before shaders.reload closes and recreates both programs.
            if (smartCalibration != null) {
                smartCalibration.cancelAndRestore();
            }
            ensureGpuInitialized();
            if (!gpuInitialized) {
                return;
            }
            if (backend != null) {
                backend.releaseGpuResources();
                backend.clear();
            }
            if (mobRenderer != null) {
                mobRenderer.resetResources();
            }
            shaders.reload(resources);
        };
        // The work needs the GL context, so it runs inline on the render thread and is queued with
        // recordRenderCall from any other thread.
        if (RenderSystem.isOnRenderThread()) {
            reload.run();
        } else {
            RenderSystem.recordRenderCall(reload::run);
        }
    }

    @Override public boolean available() { return initialized; }

    @Override
    public GpuV2BetaConfig config() {
        // Persisted settings come first, then calibration overrides once calibration exists.
        GpuV2BetaConfig base = persistentConfig();
        return smartCalibration == null ? base : smartCalibration.effectiveGpu(base);
    }

    GpuV2BetaConfig persistentConfig() {
        // Defaults stand in until settings are loaded.
        return settings == null ? GpuV2BetaConfig.defaults() : settings.snapshot();
    }

    void applyPersistentConfig(GpuV2BetaConfig config) {
        if (settings != null) {
            settings.apply(config);
            // Queued particles and the captured mob frame are cleared so they are not drawn under
            // the old settings.
            if (backend != null) backend.clear();
            if (mobRenderer != null) mobRenderer.clearFrame();
        }
    }

    @Override public GpuV2StatusSnapshot status() { return backend == null ? GpuV2StatusSnapshot.inactive() : backend.v2Status(); }
    @Override public GpuMobLayerStats mobStatus() { return mobRenderer == null ? GpuMobLayerStats.inactive() : mobRenderer.stats(); }
    /**
     * Each setter writes to the settings store, then clears whatever state depends on that value;
     * start distance and the debug overlay change no cached state, so nothing is cleared for them.
     */
    @Override public void setBackend(GpuParticleBackendMode backendMode) { if (settings != null) { settings.setBackend(backendMode); if (backend != null) backend.clear(); } }
    @Override public void setBottleneckDetectorEnabled(boolean enabled) { if (settings != null) { settings.setBottleneckDetectorEnabled(enabled); if (timer != null) timer.reset(); } }
    @Override public void setGpuMobLayerEnabled(boolean enabled) { if (settings != null) { settings.setGpuMobLayerEnabled(enabled); if (mobRenderer != null) mobRenderer.clearFrame(); } }
    @Override public void setGpuMobMode(GpuMobMode mode) { if (settings != null) { settings.setGpuMobMode(mode); if (mobRenderer != null) mobRenderer.clearFrame(); } }
    @Override public void setGpuMobStartDistance(int distance) { if (settings != null) settings.setGpuMobStartDistance(distance); }
    @Override public void setGpuMobMaxInstances(int maxInstances) { if (settings != null) { settings.setGpuMobMaxInstances(maxInstances); if (mobRenderer != null) mobRenderer.clearFrame(); } }
    @Override public void setGpuMobDebugOverlay(boolean enabled) { if (settings != null) settings.setGpuMobDebugOverlay(enabled); }

    public boolean captureMobBase(class_922<?, ?> renderer, class_583<?> model, class_1309 entity, class_4587 poseStack, int packedLight, int packedOverlay, int color) {
        // False whenever the mob renderer does not exist yet; otherwise the result of capture().
        return mobRenderer != null && mobRenderer.capture(renderer, model, entity, poseStack, packedLight, packedOverlay, color);
    }

    public void drawGpuMobs(class_4184 camera) {
        if (mobRenderer != null) {
            mobRenderer.draw(camera);
        }
    }

    public void resetGpuMobResources() {
        if (mobRenderer != null) {
            mobRenderer.resetResources();
        }
    }

    /**
     * Calibration is cancelled and restored first, then mob GPU resources are reset.
     */
    @Override public void resetTransientResources() { if (smartCalibration != null) smartCalibration.cancelAndRestore(); resetGpuMobResources(); }

    @Override public boolean startSmartCalibration() { return smartCalibration != null && smartCalibration.start(); }
    @Override public boolean smartCalibrationRunning() { return smartCalibration != null && smartCalibration.running(); }
    @Override public void cancelSmartCalibration() { if (smartCalibration != null) smartCalibration.cancelAndRestore(); }
    @Override public boolean calibrationTelemetryActive() { return smartCalibration != null && smartCalibration.telemetryActive(); }
    @Override public void recordSmartCalibrationFrame(long nowNanos, double frameMillis) { if (smartCalibration != null) smartCalibration.recordFrame(nowNanos, frameMillis); }
    @Override public void tickSmartCalibration(long nowNanos) { if (smartCalibration != null) smartCalibration.tick(nowNanos); }
    @Override public void recordParticleCandidate(boolean safe) { if (smartCalibration != null) smartCalibration.recordParticle(safe); }
    @Override public void recordEntityCandidate(boolean distant) { if (smartCalibration != null) smartCalibration.recordEntity(distant); }
    @Override public void recordGpuMobCandidate(String modelKey, boolean eligible) { if (smartCalibration != null) smartCalibration.recordMob(modelKey, eligible); }
    @Override public void recordBlockEntityCandidate(boolean distant) { if (smartCalibration != null) smartCalibration.recordBlockEntity(distant); }
    @Override public void recordItemFrameCandidate(boolean distant) { if (smartCalibration != null) smartCalibration.recordItemFrame(distant); }
    @Override public ConfigSnapshot effectiveMainConfig(ConfigSnapshot base) { return smartCalibration == null ? base : smartCalibration.effectiveMain(base); }
    @Override public BlockEntityBudgetConfig effectiveBlockEntityConfig(BlockEntityBudgetConfig base) { return smartCalibration == null ? base : smartCalibration.effectiveBlockEntities(base); }
    /**
     * Null when calibration was never created, as well as whatever recommendationView() returns.
     */
    @Override public AutoTuneRecommendation smartCalibrationRecommendation() { return smartCalibration == null ? null : smartCalibration.recommendationView(); }
    @Override public boolean applySmartCalibrationRecommendation() { return smartCalibration != null && smartCalibration.applyRecommendation(); }
    @Override public boolean consumeSmartCalibrationResultReady() { return smartCalibration != null && smartCalibration.consumeResultReady(); }
    @Override public List<class_2561> smartCalibrationOverlayLines() { return smartCalibration == null ? List.of() : smartCalibration.overlayLines(); }
    @Override public String smartCalibrationDetails() { return smartCalibration == null ? "" : smartCalibration.details(); }
    @Override public String smartCalibrationReportPath() { return smartCalibration == null ? "" : smartCalibration.reportPath(); }

    GpuV2Capabilities capabilities() { return capabilities; }
    GpuV2ShaderManager shaders() { return shaders; }
    /**
     * Reports unavailable when no timer exists, which happens before detection or after detection
     * threw.
     */
    BottleneckSnapshot bottleneckSnapshot() { return timer == null ? BottleneckSnapshot.unavailable() : timer.snapshot(config().bottleneckDetectorEnabled()); }
    String capabilityStatus() {
        // Until detection has finished on the render thread, the capability flags may only be the
        // all-false defaults.
        if (!gpuInitialized) return "Waiting for render thread";
        if (!capabilities.rendererSupported()) return "V2 unsupported; vanilla fallback";
        return capabilities.timerQuery() ? "V2 + timer query ready" : "V2 ready; detector unavailable";
    }
    void resetSession() { if (timer != null) timer.reset(); }

    private boolean detectCapabilities() {
        try {
            GLCapabilities gl = GL.getCapabilities();
            // GL 3.1 decides both renderer flags; timer support needs core GL 3.3 or the
            // ARB_timer_query extension.
            boolean renderer = gl.OpenGL31;
            boolean timerSupported = gl.OpenGL33 || gl.GL_ARB_timer_query;
            capabilities = new GpuV2Capabilities(renderer, renderer, timerSupported);
            // Each run builds a new timer, and the previous one is dropped without a reset.
            timer = new GpuFrameTimer(new OpenGlTimestampQueryProvider(gl.OpenGL33, gl.GL_ARB_timer_query));
            // True only means no exception was thrown; unsupported hardware still returns true,
            // with the capability flags set to false.
            return true;
        } catch (RuntimeException exception) {
            capabilities = new GpuV2Capabilities(false, false, false);
            timer = null;
            return false;
        }
    }

    private void ensureGpuInitialized() {
        // Once detection succeeds it is never repeated; a failed or off-thread attempt is retried
        // on the next render-thread call.
        if (gpuInitialized || !RenderSystem.isOnRenderThread()) {
            return;
        }
        gpuInitialized = detectCapabilities();
        if (gpuInitialized && !gpuReadyLogged) {
            gpuReadyLogged = true;
            GpuShift.LOGGER.info("GpuShift GPU Particle Layer V2 beta initialized: {}.", capabilityStatus());
        }
    }

}
