/*
 * Keeps one client-wide runtime that turns frame timings into a render budget and uses that budget
 * to decide whether individual particles and living entities are culled. recordFrame feeds each
 * frame time into the sampler, the pressure tracker, a running benchmark and the V2 bridge's
 * calibration. tick then rebuilds the budget from those stats and the effective config, and the
 * cull queries and overlay lines read that budget until the next tick. Auto tune runs through the
 * V2 bridge when it is available and through the local benchmark-driven controller otherwise.
 * Pending flags and a nanosecond deadline defer screens and "done" summaries to later ticks.
 */
package com.lornevex.gpushift.fabricuniversal.client;

import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuV2UiBridge;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuV2UiServices;
import com.lornevex.gpushift.fabricuniversal.client.gui.GpuShiftQuickSetupScreen;
import com.lornevex.gpushift.fabricuniversal.core.AutoTuneController;
import com.lornevex.gpushift.fabricuniversal.core.AutoTuneRecommendation;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkController;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkMetrics;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkMetricsProvider;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkPhase;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkRunResult;
import com.lornevex.gpushift.fabricuniversal.core.CompatDetector;
import com.lornevex.gpushift.fabricuniversal.core.CompatMode;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.DetectedCompat;
import com.lornevex.gpushift.fabricuniversal.core.EntityPreviewProtection;
import com.lornevex.gpushift.fabricuniversal.core.EntityRenderCandidate;
import com.lornevex.gpushift.fabricuniversal.core.FramePressureTracker;
import com.lornevex.gpushift.fabricuniversal.core.FrameSampler;
import com.lornevex.gpushift.fabricuniversal.core.GovernorCounterSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GovernorDebugCounters;
import com.lornevex.gpushift.fabricuniversal.core.GpuAssistController;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettingsActions;
import com.lornevex.gpushift.fabricuniversal.core.ModPresence;
import com.lornevex.gpushift.fabricuniversal.core.ParticleCategory;
import com.lornevex.gpushift.fabricuniversal.core.ParticleGovernor;
import com.lornevex.gpushift.fabricuniversal.core.PerformanceController;
import com.lornevex.gpushift.fabricuniversal.core.Profile;
import com.lornevex.gpushift.fabricuniversal.core.QuickSetupController;
import com.lornevex.gpushift.fabricuniversal.core.RenderBudget;
import com.lornevex.gpushift.fabricuniversal.core.RenderBudgetController;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_703;
import net.minecraft.class_746;

public enum GpuShiftClientRuntime {
    INSTANCE;

    /**
     * Handed to the benchmark controller with every benchmark frame, so JVM metrics are read at
     * the moment each frame is recorded.
     */
    private static final BenchmarkMetricsProvider JVM_METRICS_PROVIDER = BenchmarkMetrics::currentJvmMetrics;

    private final FrameSampler frameSampler = new FrameSampler(120);
    /**
     * Receives only positive frame times; its stats are the pressure input to calculateBudget on
     * every tick.
     */
    private final FramePressureTracker framePressureTracker = new FramePressureTracker();
    private final PerformanceController performanceController = new PerformanceController();
    private final RenderBudgetController renderBudgetController = new RenderBudgetController();
    private final GpuAssistController gpuAssistController = new GpuAssistController();
    private final ParticleGovernor particleGovernor = new ParticleGovernor();
    /**
     * Reset at the start of every tick, so the skipped and protected counts on the overlay cover
     * only the calls made since the last tick.
     */
    private final GovernorDebugCounters debugCounters = new GovernorDebugCounters();
    private final QuickSetupController quickSetupController = new QuickSetupController();
    private final BenchmarkController benchmarkController = new BenchmarkController();
    private final AutoTuneController autoTuneController = new AutoTuneController();
    /**
     * Stays standalone until refreshCompat runs; effectiveCompat returns it only when the config's
     * compat mode is AUTO.
     */
    private DetectedCompat compat = DetectedCompat.standalone();
    /**
     * Neutral until the first tick replaces it, so cull queries made before then see the neutral
     * budget.
     */
    private RenderBudget budget = RenderBudget.neutral();
    /**
     * Set only by initialize(platform); benchmarkOutputDirectory, openConfigScreen and loaderName
     * each fall back when it is null.
     */
    private GpuShiftClientPlatform platform;
    /**
     * Default presence reports every mod id as absent, which gives detection and particle
     * classification a non-null function before initialization.
     */
    private ModPresence modPresence = modId -> false;
    /**
     * Null until the first tick, so the first tick only records the config and never resets or
     * clamps anything.
     */
    private ConfigSnapshot lastConfig;
    /**
     * Counts every recorded frame. It drives the cleanup cadence and is passed to the entity cull
     * decision.
     */
    private long frameIndex;
    /**
     * Compared against System.nanoTime(); while now is before it, the overlay can show a "done"
     * summary and shouldRenderOverlay stays true.
     */
    private long benchmarkDoneOverlayUntilNanos;
    private boolean quickSetupPending;
    private boolean autoTuneResultScreenPending;

    /**
     * Services are initialized before compat detection, and detection asks the platform which mods
     * are loaded.
     */
    public void initialize(GpuShiftClientPlatform platform) {
        this.platform = platform;
        GpuShiftClientServices.initialize(platform);
        refreshCompat(platform::isModLoaded);
    }

    /**
     * Leaves platform null, so paths, loader name and the config screen take their fallbacks.
     */
    public void initialize(ModPresence presence) {
        refreshCompat(presence);
    }

    public void refreshCompat(ModPresence presence) {
        // A null presence is replaced by an all-absent function, so modPresence is never null
        // afterwards.
        modPresence = presence == null ? modId -> false : presence;
        compat = CompatDetector.detect(modPresence);
    }

    public DetectedCompat compat() {
        return compat;
    }

    public RenderBudget budget() {
        return budget;
    }

    public BenchmarkController benchmark() {
        return benchmarkController;
    }

    /**
     * With the bridge available, only its smart calibration is started. Otherwise the local
     * controller starts a benchmark, seeded with the current sampled FPS.
     */
    public boolean startAutoTune() {
        GpuV2UiBridge v2 = GpuV2UiServices.bridge();
        if (v2.available()) {
            return v2.startSmartCalibration();
        }
        return autoTuneController.start(benchmarkController, System.nanoTime(), currentFps());
    }

    public boolean autoTuneRunning() {
        // Reports true while either calibration path is running.
        return GpuV2UiServices.bridge().smartCalibrationRunning() || autoTuneController.running();
    }

    public AutoTuneRecommendation lastAutoTuneRecommendation() {
        // The bridge's recommendation takes precedence over the local one, the same order
        // applyAutoTuneRecommendation uses.
        AutoTuneRecommendation smart = GpuV2UiServices.bridge().smartCalibrationRecommendation();
        if (smart != null) {
            return smart;
        }
        return autoTuneController.lastRecommendation();
    }

    /**
     * Returns the bridge's own result when it holds a recommendation. Otherwise it returns false
     * only when the local controller has none, and otherwise writes the local recommendation into
     * settings.
     */
    public boolean applyAutoTuneRecommendation() {
        if (GpuV2UiServices.bridge().smartCalibrationRecommendation() != null) {
            return GpuV2UiServices.bridge().applySmartCalibrationRecommendation();
        }
        AutoTuneRecommendation recommendation = autoTuneController.lastRecommendation();
        if (recommendation == null) {
            return false;
        }
        GpuShiftSettingsActions.applyAutoTuneRecommendation(settings(), recommendation);
        return true;
    }

    public double currentFps() {
        return frameSampler.framesPerSecond();
    }

    public double averageFrameMillis() {
        return frameSampler.averageFrameMillis();
    }

    public double targetFrameMillis() {
        return budget.targetFrameMillis();
    }

    public Path benchmarkOutputDirectory() {
        if (platform == null) {
            // Relative fallback, so without a platform the directory resolves against the process
            // working directory.
            return Path.of("gpushift", "benchmarks");
        }
        return platform.configDirectory()
                .resolve("gpushift")
                .resolve("benchmarks");
    }

    /**
     * A non-positive frame time from the sampler skips the pressure tracker, the benchmark and the
     * bridge, but the frame is still counted.
     */
    public void recordFrame(long nowNanos) {
        double frameMillis = frameSampler.recordFrameNanos(nowNanos);
        if (frameMillis > 0.0) {
            framePressureTracker.recordFrameMillis(frameMillis);
        }
        // Captured before the benchmark records this frame, so the frame that moves it to DONE
        // still triggers the completion handling below.
        boolean wasRunning = benchmarkController.running();
        if (wasRunning && frameMillis > 0.0) {
            benchmarkController.recordFrame(
                    nowNanos,
                    frameMillis,
                    debugCounters.snapshot(),
                    benchmarkOutputDirectory(),
                    loaderName(),
                    JVM_METRICS_PROVIDER);
        }

        if (wasRunning && benchmarkController.phase() == BenchmarkPhase.DONE) {
            // 10_000_000_000 ns is 10 seconds of "done" overlay after the benchmark finishes.
            benchmarkDoneOverlayUntilNanos = nowNanos + 10_000_000_000L;
            // Lets auto tune derive a recommendation from the finished run; the result screen is
            // then opened by a later tick once no field_1755 is set.
            if (autoTuneController.updateFromBenchmark(benchmarkController, effectiveCompat(effectiveConfig()))) {
                autoTuneResultScreenPending = true;
            }
        }
        if (frameMillis > 0.0) {
            GpuV2UiServices.bridge().recordSmartCalibrationFrame(nowNanos, frameMillis);
        }

        frameIndex++;
        // Cleanup runs on frames 60, 120, 180 and so on, not on every frame.
        if (frameIndex % 60L == 0L) {
            renderBudgetController.cleanup(frameIndex);
        }
    }

    public void recordRenderedFrame() {
        recordFrame(System.nanoTime());
    }

    /**
     * Configuration transitions are handled before the budget is calculated, so a reset or clamp
     * already affects the budget built in this same tick.
     */
    public void tick() {
        GpuV2UiServices.bridge().tickSmartCalibration(System.nanoTime());
        ConfigSnapshot config = effectiveConfig();
        debugCounters.reset();
        handleConfigTransition(config);
        budget = performanceController.calculateBudget(
                config,
                framePressureTracker.stats(),
                effectiveCompat(config),
                GpuBottleneckServices.snapshot());

        maybeOpenQuickSetup(config);
        maybeHandleAutoTuneResult();
    }

    public void handleKeyClicks() {
        // Repeats while method_1436 returns true, so the overlay toggles once for each true
        // result, and two results cancel out.
        while (GpuShiftKeyMappings.TOGGLE_OVERLAY.method_1436()) {
            settings().toggleOverlay();
        }

        while (GpuShiftKeyMappings.OPEN_SETTINGS.method_1436()) {
            class_310 minecraft = class_310.method_1551();
            openConfigScreen(minecraft.field_1755);
        }
    }

    /**
     * Only sets a flag, and only while quick setup has not been shown; maybeOpenQuickSetup opens
     * the screen on a later tick.
     */
    public void scheduleQuickSetup() {
        if (!settings().snapshot().quickSetupShown()) {
            quickSetupPending = true;
        }
    }

    public void openConfigScreen(class_437 parent) {
        if (platform == null) {
            return;
        }
        platform.openConfigScreen(parent);
    }

    /**
     * Checks the cheap conditions first, so a disabled config or a full particle budget returns
     * before the governor classifies the particle's class.
     */
    public boolean shouldCullParticle(class_703 particle) {
        ConfigSnapshot config = effectiveConfig();
        if (!config.enabled() || budget.particleBudgetScale() >= 1.0d) {
            return false;
        }

        // A null particle is classified with a null class rather than rejected.
        Class<?> particleClass = particle == null ? null : particle.getClass();
        return shouldCullParticle(particle, particleGovernor.categoryFor(particleClass, modPresence));
    }

    public ParticleCategory classifyParticle(class_703 particle) {
        return particleGovernor.categoryFor(particle == null ? null : particle.getClass(), modPresence);
    }

    /**
     * Repeats the enabled and budget checks because callers may classify first and call this
     * overload directly.
     */
    public boolean shouldCullParticle(class_703 particle, ParticleCategory category) {
        ConfigSnapshot config = effectiveConfig();
        if (!config.enabled()) {
            return false;
        }

        if (budget.particleBudgetScale() >= 1.0d) {
            return false;
        }

        boolean debugCountersEnabled = config.governorDebugCounters();
        boolean cull = particleGovernor.shouldCullParticle(category, config, budget);
        // Counters change only when debug counters are on. An uncut particle counts as protected
        // only if it is WEATHER or CRITICAL.
        if (debugCountersEnabled) {
            if (cull) {
                debugCounters.particleSkipped();
            } else if (category == ParticleCategory.WEATHER || category == ParticleCategory.CRITICAL) {
                debugCounters.particleProtected();
            }
        }
        return cull;
    }

    public boolean shouldCullLivingEntity(class_1309 entity) {
        ConfigSnapshot config = effectiveConfig();
        // Proceeds when culling is enabled or calibration telemetry is active, so telemetry can
        // record candidates even while culling is off.
        if (!config.enabled()
                && !GpuV2UiServices.bridge().calibrationTelemetryActive()) {
            return false;
        }

        class_746 player = class_310.method_1551().field_1724;
        // The player, a null entity and any class_1657 instance are never culled and never reach
        // telemetry.
        if (player == null || entity == null || entity == player || entity instanceof class_1657) {
            return false;
        }

        boolean calibrationTelemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
        double distanceSquared = entity.method_5858(player);
        if (calibrationTelemetry) {
            // Comparing squared distance with 72 * 72 = 5184 avoids a square root; an entity 80
            // away gives 6400, so it is recorded as far.
            GpuV2UiServices.bridge().recordEntityCandidate(distanceSquared >= 72.0d * 72.0d);
        }

        // Second gate after telemetry: an entity cull distance of Integer.MAX_VALUE means entity
        // culling is off, as the overlay shows "off".
        if (!config.enabled()
                || !config.smartEntityCulling()
                || budget.entityCullDistance() == Integer.MAX_VALUE) {
            return false;
        }

        // Preview or detached entities return before any distance-based culling and count as
        // protected.
        if (isPreviewOrDetachedEntity(entity)) {
            if (config.governorDebugCounters()) {
                debugCounters.entityProtected();
            }
            return false;
        }

        boolean glowing = entity.method_5851();
        // Cheap filter run before the candidate record is built, so most entities skip the full
        // cull evaluation.
        if (!renderBudgetController.shouldEvaluateExpensiveEntityChecks(distanceSquared, false, glowing, config, budget)) {
            return false;
        }

        EntityRenderCandidate candidate = new EntityRenderCandidate(
                entity.method_5628(),
                distanceSquared,
                false,
                glowing,
                entity.method_16914(),
                isImportantEntity(entity),
                false);
        // frameIndex is passed so the controller's decision can vary across frames.
        boolean cull = renderBudgetController.shouldCullLivingEntity(candidate, config, budget, frameIndex);
        if (config.governorDebugCounters()) {
            if (cull) {
                debugCounters.entitySkipped();
            } else if (isProtectedCandidate(candidate)) {
                debugCounters.entityProtected();
            }
        }
        return cull;
    }

    /**
     * At most one status block is built, in this priority: running benchmark, running smart
     * calibration, auto-tune summary, then benchmark summary. The last two appear only within the
     * deadline.
     */
    public List<class_2561> overlayLines() {
        ConfigSnapshot config = effectiveConfig();
        DetectedCompat effectiveCompat = effectiveCompat(config);
        List<class_2561> lines = new ArrayList<>();
        if (benchmarkController.running()) {
            long now = System.nanoTime();
            // The benchmark is labelled "Auto Tune" when the auto-tune controller is driving it.
            lines.add(class_2561.method_43470((autoTuneController.running() ? "Auto Tune " : "Benchmark ") + benchmarkController.phase()));
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "Loop %d/%d | %.0fs left",
                    benchmarkController.loop(),
                    benchmarkController.options().loops(),
                    benchmarkController.remainingMillis(now) / 1000.0d)));
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "Live %.0f FPS | %.1f ms",
                    frameSampler.framesPerSecond(),
                    frameSampler.averageFrameMillis())));
        } else if (GpuV2UiServices.bridge().smartCalibrationRunning()) {
            lines.addAll(GpuV2UiServices.bridge().smartCalibrationOverlayLines());
        } else if (lastAutoTuneRecommendation() != null
                && System.nanoTime() < benchmarkDoneOverlayUntilNanos) {
            AutoTuneRecommendation recommendation = lastAutoTuneRecommendation();
            lines.add(class_2561.method_43470("Auto Tune DONE"));
            // A scale of 0.75 prints as "75%". A disabled recommendation shows "OFF" instead of
            // its profile.
            lines.add(class_2561.method_43470(String.format(
                    Locale.ROOT,
                    "Recommended %s | %.0f%% | %dm",
                    recommendation.enabled() ? recommendation.profile() : "OFF",
                    recommendation.particleBudgetScale() * 100.0d,
                    recommendation.entityCullDistance())));
        } else if (System.nanoTime() < benchmarkDoneOverlayUntilNanos
                && benchmarkController.lastResult() != null) {
            BenchmarkRunResult result = benchmarkController.lastResult();
            lines.add(class_2561.method_43470("Benchmark DONE"));
            lines.add(class_2561.method_43470(result.compactSummary()));
        }

        boolean showNormalOverlay = settings().snapshot().overlayEnabled();
        // With the normal overlay off, only the status block is returned. If there is no status
        // block, the full line set is still built.
        if (!showNormalOverlay && !lines.isEmpty()) {
            return lines;
        }

        lines.add(class_2561.method_43470("GpuShift " + (config.enabled() ? "ON" : "OFF")));
        lines.add(class_2561.method_43470(String.format(
                Locale.ROOT,
                "FPS %.0f | %.1f ms",
                frameSampler.framesPerSecond(),
                frameSampler.averageFrameMillis())));
        lines.add(class_2561.method_43470("Profile " + config.profile()));
        lines.add(class_2561.method_43470("Compat " + effectiveCompat.displayName()));
        lines.add(class_2561.method_43470(String.format(
                Locale.ROOT,
                "Budget %.1f/%.1fms",
                budget.targetFrameMillis(),
                budget.emaFrameMillis())));
        lines.add(class_2561.method_43470("Src " + budget.sourceCode()));
        lines.add(class_2561.method_43470(String.format(
                Locale.ROOT,
                "Particles %.0f%% | Entity %s",
                budget.particleBudgetScale() * 100.0d,
                budget.entityCullDistance() == Integer.MAX_VALUE ? "off" : budget.entityCullDistance() + "m")));
        lines.addAll(GpuShiftBetaHooks.overlayLines());
        lines.add(class_2561.method_43470("GPU assist " + gpuAssistController.state(budget).displayName()));

        if (config.governorDebugCounters()) {
            GovernorCounterSnapshot counters = debugCounters.snapshot();
            // Each counter line is skipped count, then protected count.
            lines.add(class_2561.method_43470("Ent " + counters.entitiesSkipped() + "/" + counters.entitiesProtected()));
            lines.add(class_2561.method_43470("Part " + counters.particlesSkipped() + "/" + counters.particlesProtected()));
        }
        return lines;
    }

    /**
     * True if any reason to show lines applies: the overlay setting, a running benchmark or
     * calibration, or an unexpired done deadline.
     */
    public boolean shouldRenderOverlay() {
        return settings().snapshot().overlayEnabled()
                || benchmarkController.running()
                || GpuV2UiServices.bridge().smartCalibrationRunning()
                || System.nanoTime() < benchmarkDoneOverlayUntilNanos;
    }

    /**
     * Layers three sources: the stored settings, then any benchmark enabled override, then
     * whatever the V2 bridge derives from that result.
     */
    public ConfigSnapshot effectiveConfig() {
        ConfigSnapshot config = settings().snapshot();
        Boolean override = benchmarkController.enabledOverride();
        ConfigSnapshot benchmarkConfig = override == null ? config : config.withEnabled(override);
        return GpuV2UiServices.bridge().effectiveMainConfig(benchmarkConfig);
    }

    /**
     * Any change in the config resets the render budget controller. A move to a less aggressive
     * profile also clamps the tracker's EMA using the new profile's target frame time.
     */
    private void handleConfigTransition(ConfigSnapshot config) {
        if (lastConfig != null && !lastConfig.equals(config)) {
            renderBudgetController.reset();
            if (isLessAggressiveProfile(lastConfig.profile(), config.profile())) {
                framePressureTracker.clampEmaFrameMillis(
                        performanceController.targetFrameMillis(config.profile()));
            }
        }
        lastConfig = config;
    }

    private static boolean isLessAggressiveProfile(Profile oldProfile, Profile newProfile) {
        return aggressiveness(newProfile) < aggressiveness(oldProfile);
    }

    /**
     * Null counts as BALANCED. PERFORMANCE (2) to QUALITY (0) is less aggressive; QUALITY to
     * BALANCED is not.
     */
    private static int aggressiveness(Profile profile) {
        return switch (profile == null ? Profile.BALANCED : profile) {
            case QUALITY -> 0;
            case BALANCED -> 1;
            case PERFORMANCE -> 2;
        };
    }

    private static boolean isImportantEntity(class_1309 entity) {
        return entity.method_5765() || entity.method_5782();
    }

    /**
     * Reports true if any of the candidate's protection flags is set; it is used only to decide
     * the protected debug counter.
     */
    private static boolean isProtectedCandidate(EntityRenderCandidate candidate) {
        return candidate.playerEntity()
                || candidate.glowingEntity()
                || candidate.namedEntity()
                || candidate.importantEntity()
                || candidate.guiPreviewEntity();
    }

    /**
     * Passes the class name, whether field_1755 is set, the entity id, whether method_37908 equals
     * field_1687, and field_6012 to EntityPreviewProtection.
     */
    private static boolean isPreviewOrDetachedEntity(class_1309 entity) {
        class_310 minecraft = class_310.method_1551();
        return EntityPreviewProtection.shouldProtect(
                entity.getClass().getName(),
                minecraft.field_1755 != null,
                entity.method_5628(),
                entity.method_37908() == minecraft.field_1687,
                entity.field_6012);
    }

    /**
     * In AUTO mode the detected compat is used; any other mode forces the compat built from that
     * mode.
     */
    private DetectedCompat effectiveCompat(ConfigSnapshot config) {
        return config.compatMode() == CompatMode.AUTO
                ? compat
                : DetectedCompat.fromMode(config.compatMode());
    }

    private String loaderName() {
        return platform == null ? "Unknown" : platform.loaderName();
    }

    /**
     * The flag is cleared only once the screen actually opens, so a denied attempt is retried on
     * every later tick.
     */
    private void maybeOpenQuickSetup(ConfigSnapshot config) {
        if (!quickSetupPending) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // Both field_1724 and field_1687 must be non-null to count as present.
        boolean playerPresent = minecraft.field_1724 != null && minecraft.field_1687 != null;
        boolean screenOpen = minecraft.field_1755 != null;
        if (!quickSetupController.shouldOpen(config.quickSetupShown(), playerPresent, screenOpen)) {
            return;
        }

        quickSetupPending = false;
        minecraft.method_1507(new GpuShiftQuickSetupScreen());
    }

    private void maybeHandleAutoTuneResult() {
        // Consuming the bridge's ready flag also sets a new 10-second overlay deadline from now.
        if (GpuV2UiServices.bridge().consumeSmartCalibrationResultReady()) {
            autoTuneResultScreenPending = true;
            benchmarkDoneOverlayUntilNanos = System.nanoTime() + 10_000_000_000L;
        }
        // Catches a local benchmark that ended without recordFrame seeing it finish, so auto tune
        // still collects its result.
        if (autoTuneController.running() && !benchmarkController.running()
                && autoTuneController.updateFromBenchmark(benchmarkController, effectiveCompat(effectiveConfig()))) {
            autoTuneResultScreenPending = true;
        }
        if (!autoTuneResultScreenPending || lastAutoTuneRecommendation() == null) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // Waits while field_1755 is set; the pending flag survives until a tick finds it null.
        if (minecraft.field_1755 != null) {
            return;
        }

        // Cleared before the attempt, so a failed open is not retried; the overlay summary
        // remains.
        autoTuneResultScreenPending = false;
        tryOpenAutoTuneResultScreen(minecraft);
    }

    private static void tryOpenAutoTuneResultScreen(class_310 minecraft) {
        // A beta hook that handles the result takes precedence over the built-in screen.
        if (GpuShiftBetaHooks.openAutoTuneResult(null)) {
            return;
        }
        try {
            Class<?> screenClass = Class.forName("com.lornevex.gpushift.fabricuniversal.client.gui.GpuShiftAutoTuneResultScreen");
            // Reflection calls the constructor that takes a class_437, passing null as that
            // argument.
            class_437 screen = (class_437) screenClass.getConstructor(class_437.class).newInstance((class_437) null);
            minecraft.method_1507(screen);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // The result overlay remains available if the client screen class cannot be loaded.
        }
    }

    /**
     * Settings come from GpuShiftClientServices on every call, so changes made elsewhere show up
     * in the next snapshot.
     */
    private GpuShiftSettings settings() {
        return GpuShiftClientServices.settings();
    }
}
