/*
 * Runs one calibration session on the client and connects it to the game. start copies the current
 * main, block-entity and GPU settings into a bundle and passes it, with an environment fingerprint
 * and eligibility verdict, to the controller. It then engages the option guard and records the
 * player's position and view as an anchor. While the session runs, recordFrame and the record*
 * hooks feed the telemetry accumulator, and tick restarts the current trial whenever the player
 * leaves the anchor; when the controller stops on its own, tick calls finishSession. The store
 * keeps the original vsync and frame limit so initialize can put them back after an interrupted
 * session, and applyRecommendation writes a finished result into the persistent settings.
 */
package com.lornevex.gpushift.gpuv2;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.client.beta.BlockEntityBudgetBetaServices;
import com.lornevex.gpushift.client.beta.GpuParticleBackendServices;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.GpuV2BetaConfig;
import com.lornevex.gpushift.gpuv2.calibration.CalibrationOptionGuard;
import com.lornevex.gpushift.gpuv2.calibration.CalibrationSettingsBundle;
import com.lornevex.gpushift.gpuv2.calibration.CalibrationTelemetryAccumulator;
import com.lornevex.gpushift.gpuv2.calibration.SmartCalibrationController;
import com.lornevex.gpushift.gpuv2.calibration.SmartCalibrationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

final class SmartCalibrationClientRuntime {
    /**
     * Compared against a squared distance, so 4.0 lets the player drift up to 2 blocks from the
     * anchor before the scene counts as changed.
     */
    private static final double MAX_MOVE_SQUARED = 4.0;
    /**
     * Degrees of yaw or pitch change allowed before the scene counts as changed.
     */
    private static final float MAX_LOOK_DELTA = 15.0F;
    private final GpuV2Runtime gpuRuntime;
    private final SmartCalibrationController controller = new SmartCalibrationController();
    private final CalibrationTelemetryAccumulator telemetry = new CalibrationTelemetryAccumulator();
    private final CalibrationOptionGuard optionGuard = new CalibrationOptionGuard();
    /**
     * Stays null until initialize runs, and every use checks for null, so a session can run
     * without persistence.
     */
    private SmartCalibrationStore store;
    private String anchorDimension = "";
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    private float anchorYaw;
    private float anchorPitch;
    /**
     * Id of the trial the anchor belongs to; tick re-captures the anchor when the controller moves
     * to a different trial, so each trial measures movement from its own starting view.
     */
    private String anchorTrial = "";
    /**
     * Ensures the result is written to the store at most once per session; start resets it.
     */
    private boolean resultStored;

    SmartCalibrationClientRuntime(GpuV2Runtime gpuRuntime) {
        this.gpuRuntime = gpuRuntime;
    }

    /**
     * Must run before start for the session marker and result to be persisted; it also undoes
     * option changes left by a session that never reached finishSession, abort or
     * cancelAndRestore.
     */
    void initialize() {
        this.store = SmartCalibrationStore.load(GpuShiftClientServices.platform().configDirectory());
        this.recoverOptions();
    }

    /**
     * Returns false without side effects when a session is already running, no player or world
     * exists, or the controller declines to start.
     */
    boolean start() {
        if (this.controller.running() || Minecraft.getInstance().player == null || Minecraft.getInstance().level == null) {
            return false;
        }
        // The current settings are captured before anything changes, so the controller starts from
        // them.
        CalibrationSettingsBundle original = new CalibrationSettingsBundle(
                GpuShiftClientServices.settings().snapshot(),
                BlockEntityBudgetBetaServices.settings().blockEntityBudgetConfig(),
                this.gpuRuntime.persistentConfig()
        );
        long now = System.nanoTime();
        if (!this.controller.start(
                original,
                SmartCalibrationEnvironment.fingerprint(this.gpuRuntime),
                SmartCalibrationEnvironment.eligibility(this.gpuRuntime),
                now
        )) {
            return false;
        }
        // Reset only after the controller accepts, so a refused start leaves the previous state as
        // it was.
        this.resultStored = false;
        this.telemetry.reset();
        try {
            this.engageOptionGuard();
        } catch (RuntimeException exception) {
            this.controller.cancel();
            if (this.store != null) {
                this.store.clearSession();
            }
            GpuShift.LOGGER.error("Smart Calibration could not prepare Minecraft video options.", exception);
            return false;
        }
        // Anchor and trial id are set together so the first tick sees neither a moved scene nor a
        // new trial.
        this.captureAnchor();
        this.anchorTrial = this.controller.currentTrialId();
        GpuShift.LOGGER.info("Smart Calibration started; persistent settings remain untouched until Apply.");
        return true;
    }

    /**
     * The particle count is pushed and the frame closed before the controller sees the frame time;
     * any runtime error ends the whole session through abort instead of reaching the render loop.
     */
    void recordFrame(long nowNanos, double frameMillis) {
        if (!this.controller.running()) {
            return;
        }
        try {
            this.telemetry.activeSafeParticles(GpuParticleBackendServices.stats().activeInstances());
            this.telemetry.endFrame();
            this.controller.recordFrame(nowNanos, frameMillis, this.gpuRuntime.bottleneckSnapshot());
        } catch (RuntimeException exception) {
            this.abort(exception);
        }
    }

    /**
     * Order matters: a moved scene restarts the trial first, then a trial switch re-anchors, then
     * the controller advances, and only afterwards is a self-ended session finished. With a menu
     * open, sceneChanged is true on every tick, so the current trial keeps restarting until the
     * screen closes.
     */
    void tick(long nowNanos) {
        if (!this.controller.running()) {
            return;
        }
        try {
            if (this.sceneChanged()) {
                this.controller.restartCurrentTrial(nowNanos);
                this.captureAnchor();
            }
            String trial = this.controller.currentTrialId();
            if (!trial.equals(this.anchorTrial)) {
                this.anchorTrial = trial;
                this.captureAnchor();
            }
            this.controller.tick(nowNanos, this.telemetry.snapshot(), this.gpuRuntime.bottleneckSnapshot());
            if (!this.controller.running()) {
                this.finishSession();
            }
        } catch (RuntimeException exception) {
            this.abort(exception);
        }
    }

    /**
     * Restores options and clears the store marker even when no session is running, so it also
     * tidies up after an earlier failure.
     */
    void cancelAndRestore() {
        if (this.controller.running()) {
            this.controller.cancel();
        }
        this.restoreOptions();
        if (this.store != null) {
            this.store.clearSession();
        }
    }

    boolean running() {
        return this.controller.running();
    }

    boolean telemetryActive() {
        return this.controller.running();
    }

    /**
     * Calibration settings replace the stored ones whenever the controller provides an override;
     * otherwise the caller's base passes through.
     */
    ConfigSnapshot effectiveMain(ConfigSnapshot base) {
        CalibrationSettingsBundle override = this.controller.effectiveSettings();
        return override == null ? base : override.main();
    }

    BlockEntityBudgetConfig effectiveBlockEntities(BlockEntityBudgetConfig base) {
        CalibrationSettingsBundle override = this.controller.effectiveSettings();
        return override == null ? base : override.blockEntities();
    }

    GpuV2BetaConfig effectiveGpu(GpuV2BetaConfig base) {
        CalibrationSettingsBundle override = this.controller.effectiveSettings();
        GpuV2BetaConfig effective = override == null ? base : override.gpuV2();
        // The bottleneck detector stays on while a calibration session is running.
        if (this.controller.running() && !effective.bottleneckDetectorEnabled()) {
            // Rebuilds the config from the effective one's fields, passing true where the detector
            // flag goes and copying everything else.
            return new GpuV2BetaConfig(effective.backend(), true, effective.gpuMobLayerEnabled(),
                    effective.gpuMobMode(), effective.gpuMobStartDistance(), effective.gpuMobMaxInstances(),
                    effective.gpuMobDebugOverlay());
        }
        return effective;
    }

    /**
     * Returns null until the controller has a result.
     */
    AutoTuneRecommendation recommendationView() {
        SmartCalibrationResult result = this.controller.result();
        if (result == null) {
            return null;
        }
        CalibrationSettingsBundle settings = result.recommended();
        // Recommended minus original average frame time, so a negative value means faster frames:
        // 12.0 ms against 15.0 ms gives -3.0. The delta is 0.0 when either set of metrics is
        // missing.
        double frameDelta = result.recommendedMetrics() != null && result.originalMetrics() != null
                ? result.recommendedMetrics().averageFrameMillis() - result.originalMetrics().averageFrameMillis()
                : 0.0;
        return new AutoTuneRecommendation(
                settings.main().enabled(),
                settings.main().profile(),
                settings.main().particleBudgetScale(),
                settings.main().entityCullDistance(),
                settings.main().shaderAssistEnabled(),
                GpuShiftClientRuntime.INSTANCE.compat().hasShaderStack(),
                result.reasonKey(),
                result.averageGainPercent(),
                frameDelta,
                result.confidence()
        );
    }

    /**
     * Main settings are set field by field and saved once, then the block-entity and GPU configs
     * are applied; returns false and changes nothing when there is no result.
     */
    boolean applyRecommendation() {
        SmartCalibrationResult result = this.controller.result();
        if (result == null) {
            return false;
        }
        CalibrationSettingsBundle bundle = result.recommended();
        GpuShiftSettings settings = GpuShiftClientServices.settings();
        settings.setEnabled(bundle.main().enabled());
        settings.setProfile(bundle.main().profile());
        settings.setAdaptiveMode(bundle.main().adaptiveMode());
        settings.setShaderAssistEnabled(bundle.main().shaderAssistEnabled());
        settings.setParticleBudgetScale(bundle.main().particleBudgetScale());
        settings.setEntityCullDistance(bundle.main().entityCullDistance());
        settings.setSmartEntityCulling(bundle.main().smartEntityCulling());
        settings.setParticleCategoryBudgeting(bundle.main().particleCategoryBudgeting());
        settings.setGovernorDebugCounters(bundle.main().governorDebugCounters());
        settings.save();
        BlockEntityBudgetConfig block = bundle.blockEntities();
        // Passes a fresh config built from the recommended bundle's four fields.
        BlockEntityBudgetBetaServices.settings().applyBlockEntityBudgetConfig(new BlockEntityBudgetConfig(
                block.blockEntityBudgetEnabled(),
                block.blockEntityBudgetDistance(),
                block.itemFrameBudgetEnabled(),
                block.blockEntityBudgetDebugOverlay()));
        this.gpuRuntime.applyPersistentConfig(bundle.gpuV2());
        GpuShift.LOGGER.info("Smart Calibration recommendation applied: {}.", this.details());
        return true;
    }

    boolean consumeResultReady() {
        return this.controller.consumeResultReady();
    }

    /**
     * Shows nothing unless a session is running.
     */
    List<Component> overlayLines() {
        if (!this.controller.running()) {
            return List.of();
        }
        List<Component> lines = new ArrayList<>();
        // The stage's enum name is lower-cased with the root locale to form the translation key.
        String stageKey = GpuShift.key("smartCalibration.stage." + this.controller.stage().name().toLowerCase(Locale.ROOT));
        lines.add(Component.translatable(GpuShift.key("smartCalibration.overlay.stage"),
                Component.translatable(stageKey)));
        lines.add(Component.translatable(GpuShift.key("smartCalibration.overlay.remaining"),
                Math.max(0L, Math.round(this.controller.remainingMillis(System.nanoTime()) / 1_000.0))));
        return lines;
    }

    /**
     * One-line summary for logs and UI, or an empty string before any result exists. Percent gains
     * are shown with a sign and one decimal, for example "+4.2% avg".
     */
    String details() {
        SmartCalibrationResult result = this.controller.result();
        if (result == null) {
            return "";
        }
        CalibrationSettingsBundle recommended = result.recommended();
        return String.format(Locale.ROOT,
                "%+.1f%% avg, %+.1f%% 1%% low; BE %s/%dm; GPU particles %s; GPU mobs %s/%dm; %s",
                result.averageGainPercent(),
                result.lowGainPercent(),
                recommended.blockEntities().blockEntityBudgetEnabled() ? "ON" : "OFF",
                recommended.blockEntities().blockEntityBudgetDistance(),
                recommended.gpuV2().backend(),
                recommended.gpuV2().gpuMobLayerEnabled() ? "ON" : "OFF",
                recommended.gpuV2().gpuMobStartDistance(),
                result.confidence());
    }

    /**
     * Absolute path of the state file, or an empty string when no store is loaded.
     */
    String reportPath() {
        return this.store == null ? "" : this.store.path().toAbsolutePath().toString();
    }

    /**
     * Like the other record* hooks below, this is counted only while a session runs, so events
     * outside calibration are dropped.
     */
    void recordParticle(boolean safe) {
        if (this.controller.running()) {
            this.telemetry.particleSpawn(safe);
        }
    }

    void recordEntity(boolean distant) {
        if (this.controller.running()) {
            this.telemetry.entityRender(distant);
        }
    }

    void recordMob(String modelKey, boolean eligible) {
        if (this.controller.running()) {
            this.telemetry.gpuMobCandidate(modelKey, eligible);
        }
    }

    void recordBlockEntity(boolean distant) {
        if (this.controller.running()) {
            this.telemetry.blockEntityRender(distant);
        }
    }

    void recordItemFrame(boolean distant) {
        if (this.controller.running()) {
            this.telemetry.itemFrameRender(distant);
        }
    }

    /**
     * Options are restored before the store is touched. Either branch leaves the store with no
     * active session, because complete also clears the marker.
     */
    private void finishSession() {
        this.restoreOptions();
        if (!this.resultStored && this.controller.result() != null && this.store != null) {
            this.resultStored = true;
            this.store.complete(this.controller.fingerprint(), this.controller.result());
        } else if (this.store != null) {
            this.store.clearSession();
        }
    }

    private void engageOptionGuard() {
        // The guard passes its snapshot of the original vsync and frame limit to the callback,
        // which writes them to disk so recoverOptions can use them after a crash.
        this.optionGuard.engage(optionsAccess(), 260, snapshot -> {
            if (this.store != null) {
                this.store.beginSession(snapshot.vsync(), snapshot.fpsLimit());
            }
        });
    }

    private void restoreOptions() {
        this.optionGuard.restore(optionsAccess());
    }

    /**
     * A session still marked active in the file was never completed or cleared, so its saved vsync
     * and frame limit are written straight back to the live options.
     */
    private void recoverOptions() {
        if (this.store == null) {
            return;
        }
        SmartCalibrationStore.RecoveryState recovery = this.store.recoveryState();
        if (!recovery.active()) {
            return;
        }
        Options options = Minecraft.getInstance().options;
        options.enableVsync().set(recovery.originalVsync());
        options.framerateLimit().set(recovery.originalFpsLimit());
        this.store.clearSession();
        GpuShift.LOGGER.info("Recovered Minecraft video options after an interrupted Smart Calibration session.");
    }

    private boolean sceneChanged() {
        Minecraft minecraft = Minecraft.getInstance();
        // An unfocused window, an open screen or a missing world counts as a changed scene.
        if (!minecraft.isWindowActive() || minecraft.screen != null || minecraft.player == null || minecraft.level == null) {
            return true;
        }
        // Example: moving 1.5 blocks on both x and z gives 4.5, which exceeds 4.0, so the trial
        // restarts; turning yaw from 350 to 10 is a 20-degree change, also above the limit.
        String dimension = minecraft.level.dimension().location().toString();
        double distance = this.distanceSquared(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ());
        float yaw = angleDistance(this.anchorYaw, minecraft.player.getYRot());
        // Pitch is compared as a plain difference, with no wrap-around.
        float pitch = Math.abs(this.anchorPitch - minecraft.player.getXRot());
        return !dimension.equals(this.anchorDimension)
                || distance > MAX_MOVE_SQUARED
                || yaw > MAX_LOOK_DELTA
                || pitch > MAX_LOOK_DELTA;
    }

    /**
     * Keeps the previous anchor when the player or world is missing; sceneChanged treats that
     * state as changed anyway.
     */
    private void captureAnchor() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        this.anchorDimension = minecraft.level.dimension().location().toString();
        this.anchorX = minecraft.player.getX();
        this.anchorY = minecraft.player.getY();
        this.anchorZ = minecraft.player.getZ();
        this.anchorYaw = minecraft.player.getYRot();
        this.anchorPitch = minecraft.player.getXRot();
    }

    private double distanceSquared(double x, double y, double z) {
        double dx = x - this.anchorX;
        double dy = y - this.anchorY;
        double dz = z - this.anchorZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Shortest angle between two yaws, handling wrap-around and negatives: 350 and 10 give 340,
     * which folds to 20; -170 and 170 also give 20.
     */
    private static float angleDistance(float first, float second) {
        float delta = Math.abs(first - second) % 360.0F;
        return delta > 180.0F ? 360.0F - delta : delta;
    }

    /**
     * Logs the error, cancels the session, restores the options and clears the store marker.
     */
    private void abort(RuntimeException exception) {
        GpuShift.LOGGER.error("Smart Calibration stopped safely after an internal error.", exception);
        this.controller.cancel();
        this.restoreOptions();
        if (this.store != null) {
            this.store.clearSession();
        }
    }

    /**
     * Wraps the live vsync and frame-limit options, read from the client instance when this method
     * is called, so the guard can read and set them.
     */
    private static CalibrationOptionGuard.OptionsAccess optionsAccess() {
        Options options = Minecraft.getInstance().options;
        return new CalibrationOptionGuard.OptionsAccess() {
            @Override
            public boolean vsync() {
                return options.enableVsync().get();
            }

            @Override
            public int fpsLimit() {
                return options.framerateLimit().get();
            }

            @Override
            public void setVsync(boolean value) {
                options.enableVsync().set(value);
            }

            @Override
            public void setFpsLimit(int value) {
                options.framerateLimit().set(value);
            }
        };
    }
}
