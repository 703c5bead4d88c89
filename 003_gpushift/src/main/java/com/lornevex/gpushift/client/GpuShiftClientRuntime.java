/*
 * Keeps the client-side performance governor's state as one shared singleton. Each rendered frame
 * goes through recordFrame, which feeds frame timing into pressure tracking, a running benchmark
 * and smart calibration. Each client tick, tick turns the effective config, frame pressure,
 * compatibility and bottleneck data into a fresh RenderBudget. The particle and entity cull
 * queries and the overlay read that budget. Benchmark and auto-tune work runs through
 * BenchmarkController and AutoTuneController, and the V2 UI bridge takes over calibration whenever
 * it reports itself available. Result screens and the quick setup screen are only flagged during
 * frames and ticks, and are opened later from tick once no other screen is showing.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.client.beta.GpuV2UiBridge;
import com.lornevex.gpushift.client.beta.GpuV2UiServices;
import com.lornevex.gpushift.client.gui.GpuShiftQuickSetupScreen;
import com.lornevex.gpushift.core.AutoTuneController;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BenchmarkController;
import com.lornevex.gpushift.core.BenchmarkDiagnosticsSnapshot;
import com.lornevex.gpushift.core.BenchmarkEnvironmentSnapshot;
import com.lornevex.gpushift.core.BenchmarkMetrics;
import com.lornevex.gpushift.core.BenchmarkOptions;
import com.lornevex.gpushift.core.BenchmarkPhase;
import com.lornevex.gpushift.core.BenchmarkRunResult;
import com.lornevex.gpushift.core.BlockEntityBudgetStats;
import com.lornevex.gpushift.core.BottleneckSnapshot;
import com.lornevex.gpushift.core.CompatDetector;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.DetectedCompat;
import com.lornevex.gpushift.core.EntityPreviewProtection;
import com.lornevex.gpushift.core.EntityRenderCandidate;
import com.lornevex.gpushift.core.FramePressureTracker;
import com.lornevex.gpushift.core.FrameSampler;
import com.lornevex.gpushift.core.GovernorCounterSnapshot;
import com.lornevex.gpushift.core.GovernorDebugCounters;
import com.lornevex.gpushift.core.GpuAssistController;
import com.lornevex.gpushift.core.GpuMobLayerStats;
import com.lornevex.gpushift.core.GpuParticleLayerStats;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.GpuShiftSettingsActions;
import com.lornevex.gpushift.core.ModPresence;
import com.lornevex.gpushift.core.ParticleCategory;
import com.lornevex.gpushift.core.ParticleGovernor;
import com.lornevex.gpushift.core.PerformanceController;
import com.lornevex.gpushift.core.Profile;
import com.lornevex.gpushift.core.QuickSetupController;
import com.lornevex.gpushift.core.RenderBudget;
import com.lornevex.gpushift.core.RenderBudgetController;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * INSTANCE is the only instance, so render hooks, tick handlers and screens all share one set of
 * controllers, one budget and one set of counters.
 */
public enum GpuShiftClientRuntime {
	INSTANCE;

	/**
	 * Supplies the live FPS and the average frame time used by the overlay and as the starting FPS
	 * for legacy auto-tune.
	 */
	private final FrameSampler frameSampler = new FrameSampler(120);
	private final FramePressureTracker framePressureTracker = new FramePressureTracker();
	private final PerformanceController performanceController = new PerformanceController();
	private final RenderBudgetController renderBudgetController = new RenderBudgetController();
	private final GpuAssistController gpuAssistController = new GpuAssistController();
	private final ParticleGovernor particleGovernor = new ParticleGovernor();
	/**
	 * Reset at the start of every tick, so the overlay's skipped/protected counts only cover
	 * decisions made since the last tick.
	 */
	private final GovernorDebugCounters debugCounters = new GovernorDebugCounters();
	/**
	 * Reset only when a benchmark starts, so these counts add up over the whole run and are handed
	 * to each benchmark frame and to the diagnostics snapshot.
	 */
	private final GovernorDebugCounters benchmarkCounters = new GovernorDebugCounters();
	private final QuickSetupController quickSetupController = new QuickSetupController();
	private final BenchmarkController benchmarkController = new BenchmarkController();
	private final AutoTuneController autoTuneController = new AutoTuneController();
	/**
	 * Stays standalone until refreshCompat runs detection.
	 */
	private DetectedCompat compat = DetectedCompat.standalone();
	/**
	 * Neutral until the first tick computes a real budget.
	 */
	private RenderBudget budget = RenderBudget.neutral();
	private GpuShiftClientPlatform platform;
	/**
	 * The default reports every mod as absent, so mod lookups work before initialization.
	 */
	private ModPresence modPresence = modId -> false;
	/**
	 * Null before the first tick, so that tick never counts as a config change.
	 */
	private ConfigSnapshot lastConfig;
	/**
	 * Counts recorded frames. It is passed to the render budget controller for per-frame entity
	 * decisions and drives cleanup every 60 frames.
	 */
	private long frameIndex;
	/**
	 * A System.nanoTime deadline. The done overlays show until it passes, and it is set 10 seconds
	 * ahead when a benchmark finishes or a smart calibration result becomes ready.
	 */
	private long benchmarkDoneOverlayUntilNanos;
	private boolean quickSetupPending;
	private boolean autoTuneResultScreenPending;

	/**
	 * Sets up services before compat detection and keeps the platform for config screens, the
	 * benchmark output path and the loader name.
	 */
	public void initialize(GpuShiftClientPlatform platform) {
		this.platform = platform;
		GpuShiftClientServices.initialize(platform);
		refreshCompat(platform::isModLoaded);
	}

	/**
	 * Only refreshes compat. It leaves the platform null, so config screens are not opened and the
	 * output path and loader name use their fallbacks.
	 */
	public void initialize(ModPresence presence) {
		refreshCompat(presence);
	}

	public void refreshCompat(ModPresence presence) {
		// A null presence is replaced by one that always reports false, so later mod lookups never
		// have to check for null.
		this.modPresence = presence == null ? modId -> false : presence;
		this.compat = CompatDetector.detect(modPresence);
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
	 * Returns false and changes nothing if a run is already in progress. Options and counters are
	 * set before start so the run begins with zero counts. The environment is captured before any
	 * open screen is closed, so the benchmark measures the game view.
	 */
	public boolean startBenchmark(BenchmarkOptions options) {
		if (benchmarkController.running()) return false;
		benchmarkController.setOptions(options);
		benchmarkCounters.reset();
		GpuShiftBetaHooks.resetBenchmarkDiagnostics();
		BenchmarkEnvironmentSnapshot environment = currentBenchmarkEnvironment();
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.screen != null) {
			minecraft.setScreen(null);
		}
		benchmarkController.start(System.nanoTime(), 0.0, environment);
		return true;
	}

	public void cancelBenchmark() {
		benchmarkController.cancel();
	}

	public BenchmarkEnvironmentSnapshot currentBenchmarkEnvironment() {
		Minecraft minecraft = Minecraft.getInstance();
		boolean vsync = minecraft.options.enableVsync().get();
		int fpsCap = minecraft.options.framerateLimit().get();
		// Any one of these ids being loaded marks the run as overlapping with another
		// entity-culling mod.
		boolean entityCullingOverlap = isAnyModLoaded("entityculling", "entity_culling", "moreculling", "entity_view_distance");
		return new BenchmarkEnvironmentSnapshot(
				vsync,
				fpsCap,
				compat.hasShaderStack(),
				entityCullingOverlap,
				GpuV2UiServices.bridge().available()
		);
	}

	/**
	 * Smart calibration from the V2 bridge takes precedence. Otherwise the legacy auto-tune drives
	 * its own benchmark through the shared benchmark controller, seeded with the current FPS.
	 */
	public boolean startAutoTune() {
		GpuV2UiBridge v2 = GpuV2UiServices.bridge();
		if (v2.available()) {
			return v2.startSmartCalibration();
		}
		return autoTuneController.start(benchmarkController, System.nanoTime(), currentFps());
	}

	public boolean autoTuneRunning() {
		return GpuV2UiServices.bridge().smartCalibrationRunning() || autoTuneController.running();
	}

	/**
	 * Prefers the smart calibration recommendation and falls back to the legacy controller's last
	 * one, which may be null.
	 */
	public AutoTuneRecommendation lastAutoTuneRecommendation() {
		AutoTuneRecommendation smart = GpuV2UiServices.bridge().smartCalibrationRecommendation();
		if (smart != null) return smart;
		return autoTuneController.lastRecommendation();
	}

	/**
	 * Returns false only when neither source has a recommendation. A smart recommendation is
	 * applied by the bridge and never mixed with the legacy one.
	 */
	public boolean applyAutoTuneRecommendation() {
		if (GpuV2UiServices.bridge().smartCalibrationRecommendation() != null) {
			return GpuV2UiServices.bridge().applySmartCalibrationRecommendation();
		}
		AutoTuneRecommendation recommendation = autoTuneController.lastRecommendation();
		if (recommendation == null) return false;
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
		// Without a platform, benchmarks are written to gpushift/benchmarks relative to the
		// working directory.
		if (platform == null) return Path.of("gpushift", "benchmarks");
		return platform.configDirectory().resolve("gpushift").resolve("benchmarks");
	}

	public void recordFrame(long nowNanos) {
		// A non-positive frame time is excluded from frame pressure, benchmark recording and
		// calibration, but frameIndex still advances.
		double frameMillis = frameSampler.recordFrameNanos(nowNanos);
		if (frameMillis > 0.0) {
			framePressureTracker.recordFrameMillis(frameMillis);
		}
		// Read before recording, so a run that finishes inside recordFrame still triggers the done
		// handling below in the same frame.
		boolean wasRunning = benchmarkController.running();
		if (wasRunning && frameMillis > 0.0) {
			benchmarkController.recordFrame(
					nowNanos,
					frameMillis,
					benchmarkCounters.snapshot(),
					benchmarkOutputDirectory(),
					loaderName(),
					this::currentBenchmarkMetrics,
					this::currentBenchmarkDiagnostics
			);
		}
		if (wasRunning && benchmarkController.phase() == BenchmarkPhase.DONE) {
			// 10_000_000_000 ns is 10 seconds of done overlay.
			benchmarkDoneOverlayUntilNanos = nowNanos + 10_000_000_000L;
			// When the legacy auto-tune reports a finished evaluation, the result screen is
			// flagged here and opened from a later tick.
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

	public void tick() {
		// Smart calibration advances first, so the config read next already reflects any
		// calibration override.
		GpuV2UiServices.bridge().tickSmartCalibration(System.nanoTime());
		ConfigSnapshot config = effectiveConfig();
		// Counters are cleared before the budget changes, so counts never mix decisions made under
		// two budgets.
		debugCounters.reset();
		handleConfigTransition(config);
		// The budget is replaced every tick, and all cull calls until the next tick use it.
		budget = performanceController.calculateBudget(
				config,
				framePressureTracker.stats(),
				effectiveCompat(config),
				GpuBottleneckServices.snapshot()
		);
		maybeOpenQuickSetup(config);
		maybeHandleAutoTuneResult();
	}

	public void handleKeyClicks() {
		// The while loops drain every queued click, so two overlay toggles in one tick cancel each
		// other out.
		while (GpuShiftKeyMappings.TOGGLE_OVERLAY.consumeClick()) {
			settings().toggleOverlay();
		}
		while (GpuShiftKeyMappings.OPEN_SETTINGS.consumeClick()) {
			Minecraft minecraft = Minecraft.getInstance();
			openConfigScreen(minecraft.screen);
		}
	}

	/**
	 * Only sets a flag. The screen opens in a later tick when maybeOpenQuickSetup's conditions are
	 * met, and nothing is flagged once setup has been shown.
	 */
	public void scheduleQuickSetup() {
		if (!settings().snapshot().quickSetupShown()) {
			quickSetupPending = true;
		}
	}

	public void openConfigScreen(Screen parent) {
		if (platform == null) return;
		platform.openConfigScreen(parent);
	}

	/**
	 * Checks early to skip particle classification when the governor is off or the particle scale
	 * is at least 1.0, where nothing is culled.
	 */
	public boolean shouldCullParticle(Particle particle) {
		ConfigSnapshot config = effectiveConfig();
		if (!config.enabled() || budget.particleBudgetScale() >= 1.0d) return false;
		return shouldCullParticle(particle, particleGovernor.categoryFor(particle == null ? null : particle.getClass(), modPresence));
	}

	public ParticleCategory classifyParticle(Particle particle) {
		return particleGovernor.categoryFor(particle == null ? null : particle.getClass(), modPresence);
	}

	/**
	 * Debug counters mark a kept particle as protected only when it is WEATHER or CRITICAL, while
	 * benchmark counters count every kept particle as protected.
	 */
	public boolean shouldCullParticle(Particle particle, ParticleCategory category) {
		ConfigSnapshot config = effectiveConfig();
		if (!config.enabled()) return false;
		if (budget.particleBudgetScale() >= 1.0d) return false;
		boolean debugCountersEnabled = config.governorDebugCounters();
		boolean benchmarkTelemetry = benchmarkController.running();
		boolean cull = particleGovernor.shouldCullParticle(category, config, budget);
		if (debugCountersEnabled) {
			if (cull) {
				debugCounters.particleSkipped();
			} else if (category == ParticleCategory.WEATHER || category == ParticleCategory.CRITICAL) {
				debugCounters.particleProtected();
			}
		}
		if (benchmarkTelemetry) {
			if (cull) {
				benchmarkCounters.particleSkipped();
			} else {
				benchmarkCounters.particleProtected();
			}
		}
		return cull;
	}

	public boolean shouldCullLivingEntity(LivingEntity entity) {
		ConfigSnapshot config = effectiveConfig();
		// With the governor disabled, the method continues only to feed calibration telemetry, and
		// it returns false at the next config check.
		if (!config.enabled() && !GpuV2UiServices.bridge().calibrationTelemetryActive()) return false;
		LocalPlayer player = Minecraft.getInstance().player;
		// The local player and every other Player are never culled.
		if (player == null || entity == null || entity == player || entity instanceof Player) {
			return false;
		}
		boolean calibrationTelemetry = GpuV2UiServices.bridge().calibrationTelemetryActive();
		double distanceSquared = entity.distanceToSqr(player);
		if (calibrationTelemetry) {
			// Marks the candidate as far when it is at least 72 blocks away. For example, an
			// entity 80 blocks away gives 6400, which is at least 5184.
			GpuV2UiServices.bridge().recordEntityCandidate(distanceSquared >= 72.0d * 72.0d);
		}
		// Integer.MAX_VALUE is the budget's value for entity culling switched off, which the
		// overlay shows as "off".
		if (!config.enabled() || !config.smartEntityCulling() || budget.entityCullDistance() == Integer.MAX_VALUE) {
			return false;
		}
		boolean glowing = entity.isCurrentlyGlowing();
		if (!renderBudgetController.shouldEvaluateExpensiveEntityChecks(
				entity,
				distanceSquared,
				false,
				glowing,
				config,
				budget,
				frameIndex
		)) {
			// The entity is kept without a full evaluation. Benchmark counters record it as
			// protected only when it is at least 32 blocks away (1024 squared).
			if (benchmarkController.running() && distanceSquared >= 32.0d * 32.0d) {
				benchmarkCounters.entityProtected();
			}
			return false;
		}
		if (isPreviewOrDetachedEntity(entity)) {
			// Menu previews and entities detached from the client level are never culled, and any
			// decision the render budget controller holds for them is dropped.
			renderBudgetController.clearEntityDecision(entity);
			if (config.governorDebugCounters()) {
				debugCounters.entityProtected();
			}
			if (benchmarkController.running()) {
				benchmarkCounters.entityProtected();
			}
			return false;
		}
		// Glow, custom name and riding status are passed in so the controller can exempt those
		// entities.
		EntityRenderCandidate candidate = new EntityRenderCandidate(
				entity,
				distanceSquared,
				false,
				glowing,
				entity.hasCustomName(),
				isImportantEntity(entity),
				false
		);
		boolean cull = renderBudgetController.shouldCullLivingEntity(candidate, config, budget, frameIndex);
		// Debug counters count a kept entity as protected only if it has a protective trait.
		// Benchmark counters count every kept entity as protected.
		if (config.governorDebugCounters()) {
			if (cull) {
				debugCounters.entitySkipped();
			} else if (isProtectedCandidate(candidate)) {
				debugCounters.entityProtected();
			}
		}
		if (benchmarkController.running()) {
			if (cull) {
				benchmarkCounters.entitySkipped();
			} else {
				benchmarkCounters.entityProtected();
			}
		}
		return cull;
	}

	public List<Component> overlayLines() {
		ConfigSnapshot config = effectiveConfig();
		DetectedCompat effectiveCompat = effectiveCompat(config);
		List<Component> lines = new ArrayList<>();
		// Only one status block is shown, checked in this order: a running benchmark, running
		// smart calibration, a recent auto-tune recommendation, then a recent benchmark result.
		if (benchmarkController.running()) {
			long now = System.nanoTime();
			lines.add(Component.literal((autoTuneController.running() ? "Auto Tune " : "Benchmark ") + benchmarkController.phase()));
			// Remaining time is shown rounded to whole seconds, for example 45300 ms appears as
			// "45s left".
			lines.add(Component.literal(String.format(Locale.ROOT, "Loop %d/%d | %.0fs left",
					benchmarkController.loop(),
					benchmarkController.options().loops(),
					benchmarkController.remainingMillis(now) / 1_000.0d)));
			lines.add(Component.literal(String.format(Locale.ROOT, "Live %.0f FPS | %.1f ms",
					frameSampler.framesPerSecond(),
					frameSampler.averageFrameMillis())));
		} else if (GpuV2UiServices.bridge().smartCalibrationRunning()) {
			lines.addAll(GpuV2UiServices.bridge().smartCalibrationOverlayLines());
		} else if (lastAutoTuneRecommendation() != null && System.nanoTime() < benchmarkDoneOverlayUntilNanos) {
			AutoTuneRecommendation recommendation = lastAutoTuneRecommendation();
			lines.add(Component.literal("Auto Tune DONE"));
			// A scale of 0.75 appears as "75%". A disabled recommendation shows OFF in place of
			// the profile.
			lines.add(Component.literal(String.format(Locale.ROOT, "Recommended %s | %.0f%% | %dm",
					recommendation.enabled() ? recommendation.profile() : "OFF",
					recommendation.particleBudgetScale() * 100.0d,
					recommendation.entityCullDistance())));
		} else if (System.nanoTime() < benchmarkDoneOverlayUntilNanos && benchmarkController.lastResult() != null) {
			BenchmarkRunResult result = benchmarkController.lastResult();
			lines.add(Component.literal("Benchmark DONE"));
			lines.add(Component.literal(result.compactSummary()));
		}
		// With the overlay turned off, only status lines are returned. The standard lines still
		// appear when there is no status, and shouldRenderOverlay decides whether anything is
		// drawn.
		boolean showNormalOverlay = settings().snapshot().overlayEnabled() || lines.isEmpty();
		if (!showNormalOverlay) {
			return lines;
		}
		lines.add(Component.literal("GpuShift " + (config.enabled() ? "ON" : "OFF")));
		lines.add(Component.literal(String.format(Locale.ROOT, "FPS %.0f | %.1f ms", frameSampler.framesPerSecond(), frameSampler.averageFrameMillis())));
		lines.add(Component.literal("Profile " + config.profile()));
		lines.add(Component.literal("Compat " + effectiveCompat.displayName()));
		// Shows the target frame time first, then the budget's smoothed frame time.
		lines.add(Component.literal(String.format(Locale.ROOT, "Budget %.1f/%.1fms", budget.targetFrameMillis(), budget.emaFrameMillis())));
		lines.add(Component.literal("Src " + budget.sourceCode()));
		lines.add(Component.literal(String.format(Locale.ROOT, "Particles %.0f%% | Entity %s",
				budget.particleBudgetScale() * 100.0d,
				budget.entityCullDistance() == Integer.MAX_VALUE ? "off" : budget.entityCullDistance() + "m")));
		lines.addAll(GpuShiftBetaHooks.overlayLines());
		lines.add(Component.literal("GPU assist " + gpuAssistController.state(budget).displayName()));
		// These counts are only non-zero when debug counters were enabled during the current tick.
		if (config.governorDebugCounters()) {
			var counters = debugCounters.snapshot();
			lines.add(Component.literal("Ent " + counters.entitiesSkipped() + "/" + counters.entitiesProtected()));
			lines.add(Component.literal("Part " + counters.particlesSkipped() + "/" + counters.particlesProtected()));
		}
		return lines;
	}

	public boolean shouldRenderOverlay() {
		return settings().snapshot().overlayEnabled()
				|| benchmarkController.running()
				|| GpuV2UiServices.bridge().smartCalibrationRunning()
				|| System.nanoTime() < benchmarkDoneOverlayUntilNanos;
	}

	/**
	 * Builds the config in layers: stored settings, then the benchmark's enabled override when one
	 * is set, then the bridge's final adjustment. Every cull query and tick uses this result.
	 */
	public ConfigSnapshot effectiveConfig() {
		ConfigSnapshot config = settings().snapshot();
		Boolean override = benchmarkController.enabledOverride();
		ConfigSnapshot benchmarkConfig = override == null ? config : config.withEnabled(override);
		return GpuV2UiServices.bridge().effectiveMainConfig(benchmarkConfig);
	}

	private void handleConfigTransition(ConfigSnapshot config) {
		// Any config change resets the render budget controller. Moving to a less aggressive
		// profile, such as PERFORMANCE to QUALITY, also caps the smoothed frame time at the new
		// profile's target frame time.
		if (lastConfig != null && !lastConfig.equals(config)) {
			renderBudgetController.reset();
			if (isLessAggressiveProfile(lastConfig.profile(), config.profile())) {
				framePressureTracker.clampEmaFrameMillis(performanceController.targetFrameMillis(config.profile()));
			}
		}
		// Stored after the comparison, so each change is handled exactly once.
		lastConfig = config;
	}

	private static boolean isLessAggressiveProfile(Profile oldProfile, Profile newProfile) {
		return aggressiveness(newProfile) < aggressiveness(oldProfile);
	}

	private static int aggressiveness(Profile profile) {
		// A null profile is ranked as BALANCED. QUALITY through PERFORMANCE map to 0, 1 and 2.
		return switch (profile == null ? Profile.BALANCED : profile) {
			case QUALITY -> 0;
			case BALANCED -> 1;
			case PERFORMANCE -> 2;
		};
	}

	private static boolean isImportantEntity(LivingEntity entity) {
		// Entities that are riding or being ridden are marked important.
		return entity.isPassenger() || entity.isVehicle();
	}

	private static boolean isProtectedCandidate(EntityRenderCandidate candidate) {
		return candidate.playerEntity()
				|| candidate.glowingEntity()
				|| candidate.namedEntity()
				|| candidate.importantEntity()
				|| candidate.guiPreviewEntity();
	}

	public boolean isPreviewOrDetachedEntity(LivingEntity entity) {
		Minecraft minecraft = Minecraft.getInstance();
		int entityId = entity.getId();
		boolean sameClientLevel = minecraft.level != null && entity.level() == minecraft.level;
		// Only true when the id is positive, the entity is in the current client level, and
		// looking up that id returns this exact instance. An open screen and the tick count also
		// feed the protection decision.
		boolean registeredInClientLevel = entityId > 0
				&& sameClientLevel
				&& minecraft.level.getEntity(entityId) == entity;
		return EntityPreviewProtection.shouldProtect(
				entity.getClass().getName(),
				minecraft.screen != null,
				entityId,
				sameClientLevel,
				registeredInClientLevel,
				entity.tickCount
		);
	}

	private DetectedCompat effectiveCompat(ConfigSnapshot config) {
		// AUTO uses the detected compat. Any other mode builds compat from that mode and ignores
		// detection.
		return config.compatMode() == CompatMode.AUTO
				? compat
				: DetectedCompat.fromMode(config.compatMode());
	}

	private BenchmarkMetrics currentBenchmarkMetrics() {
		BenchmarkMetrics jvm = BenchmarkMetrics.currentJvmMetrics();
		BottleneckSnapshot bottleneck = GpuBottleneckServices.snapshot();
		// GPU timing is attached only when the bottleneck snapshot is available and reports a
		// positive GPU frame time. Otherwise only JVM metrics are recorded.
		if (!bottleneck.available() || bottleneck.gpuFrameMillis() <= 0.0d) {
			return jvm;
		}
		return jvm.withGpuTiming(bottleneck.gpuFrameMillis(), bottleneck.state());
	}

	private BenchmarkDiagnosticsSnapshot currentBenchmarkDiagnostics() {
		GovernorCounterSnapshot governor = benchmarkCounters.snapshot();
		BlockEntityBudgetStats blockEntities = GpuShiftBetaHooks.blockEntityStats();
		GpuParticleLayerStats particles = GpuShiftBetaHooks.stats();
		GpuMobLayerStats mobs = GpuV2UiServices.bridge().mobStatus();
		// Uses the V2 draw count when available. Otherwise the legacy long count is capped at
		// Integer.MAX_VALUE before narrowing so it cannot wrap negative.
		int particleDraws = GpuV2UiServices.bridge().status().available()
				? GpuV2UiServices.bridge().status().drawCalls()
				: (int) Math.min(Integer.MAX_VALUE, particles.drawnLastFrame());
		return new BenchmarkDiagnosticsSnapshot(
				governor.entitiesSkipped(),
				governor.entitiesProtected(),
				governor.particlesSkipped(),
				governor.particlesProtected(),
				blockEntities.blockEntitiesSkipped(),
				blockEntities.blockEntitiesProtected(),
				blockEntities.itemFramesSkipped(),
				blockEntities.itemFramesProtected(),
				particles.capturedTotal(),
				particles.fallbackTotal(),
				particleDraws,
				mobs.capturedTotal(),
				mobs.fallbackTotal(),
				mobs.drawCalls(),
				GpuV2UiServices.bridge().chunkSchedulerAvailable(),
				GpuV2UiServices.bridge().chunkSchedulerUploadsTotal(),
				GpuV2UiServices.bridge().chunkSchedulerDeferredTotal(),
				GpuV2UiServices.bridge().chunkSchedulerQueueDepth(),
				GpuV2UiServices.bridge().chunkSchedulerOldestBacklogMillis()
		);
	}

	private boolean isAnyModLoaded(String... modIds) {
		for (String modId : modIds) {
			if (modPresence.isLoaded(modId)) return true;
		}
		return false;
	}

	private String loaderName() {
		// Benchmark output records "Unknown" as the loader when no platform was given.
		return platform == null ? "Unknown" : platform.loaderName();
	}

	private void maybeOpenQuickSetup(ConfigSnapshot config) {
		if (!quickSetupPending) return;
		Minecraft minecraft = Minecraft.getInstance();
		boolean playerPresent = minecraft.player != null && minecraft.level != null;
		boolean screenOpen = minecraft.screen != null;
		// The pending flag stays set until the controller allows opening. It is cleared right
		// before the screen is set.
		if (!quickSetupController.shouldOpen(config.quickSetupShown(), playerPresent, screenOpen)) return;
		quickSetupPending = false;
		minecraft.setScreen(new GpuShiftQuickSetupScreen());
	}

	private void maybeHandleAutoTuneResult() {
		// A ready smart calibration result is consumed once. It flags the result screen and starts
		// the 10-second done overlay.
		if (GpuV2UiServices.bridge().consumeSmartCalibrationResultReady()) {
			autoTuneResultScreenPending = true;
			benchmarkDoneOverlayUntilNanos = System.nanoTime() + 10_000_000_000L;
		}
		// Lets legacy auto-tune take up the benchmark's result once that benchmark is no longer
		// running, covering completion that the frame path in recordFrame did not handle.
		if (autoTuneController.running() && !benchmarkController.running()
				&& autoTuneController.updateFromBenchmark(benchmarkController, effectiveCompat(effectiveConfig()))) {
			autoTuneResultScreenPending = true;
		}
		if (autoTuneResultScreenPending && lastAutoTuneRecommendation() != null) {
			Minecraft minecraft = Minecraft.getInstance();
			// The result screen waits while any screen is open, and the flag stays set so a later
			// tick can try again.
			if (minecraft.screen != null) return;
			autoTuneResultScreenPending = false;
			tryOpenAutoTuneResultScreen(minecraft);
		}
	}

	private static void tryOpenAutoTuneResultScreen(Minecraft minecraft) {
		// The beta hook gets the first chance to show the result. A true return means it handled
		// it.
		if (GpuShiftBetaHooks.openAutoTuneResult(null)) {
			return;
		}
		try {
			// The result screen is loaded by name and built with a null parent. If loading or
			// construction fails, no screen opens, and the pending flag has already been cleared,
			// so it is not retried.
			Class<?> screenClass = Class.forName("com.lornevex.gpushift.client.gui.GpuShiftAutoTuneResultScreen");
			Screen screen = (Screen) screenClass.getConstructor(Screen.class).newInstance((Screen) null);
			minecraft.setScreen(screen);
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}
	}

	private GpuShiftSettings settings() {
		// Read on every call, so each snapshot reflects the latest stored settings.
		return GpuShiftClientServices.settings();
	}
}
