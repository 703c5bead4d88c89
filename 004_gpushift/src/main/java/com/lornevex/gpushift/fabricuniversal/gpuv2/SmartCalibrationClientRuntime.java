/*
 * Runs one Smart Calibration session on the client. start snapshots the main, block-entity and GPU
 * settings into a bundle and hands it to SmartCalibrationController. It then pins the video
 * options through CalibrationOptionGuard and records a player anchor. Frame and tick callbacks
 * feed a CalibrationTelemetryAccumulator and the controller, and while a session runs the
 * effective* methods return the controller's trial settings instead of the persisted ones.
 * Persistent settings are written only by applyRecommendation. Each way a session ends (finishing,
 * cancel or an internal exception) restores the guarded options and updates SmartCalibrationStore,
 * which keeps the original vsync and FPS limit on disk so an interrupted run can be recovered.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.BlockEntityBudgetBetaServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBackendServices;
import com.lornevex.gpushift.fabricuniversal.core.AutoTuneRecommendation;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationOptionGuard;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationSettingsBundle;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationTelemetryAccumulator;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.SmartCalibrationController;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.SmartCalibrationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;

final class SmartCalibrationClientRuntime {
    /**
     * Squared-distance limit compared against distanceSquared, which avoids a square root: 4.0
     * lets the player drift up to 2 blocks from the anchor before the current trial restarts.
     */
    private static final double MAX_MOVE_SQUARED = 4.0;
    /**
     * Largest change in degrees, measured from the anchor, that still counts as the same view. Yaw
     * is measured with the wrapped angleDistance and pitch as a plain difference.
     */
    private static final float MAX_LOOK_DELTA = 15.0F;

    private final GpuV2Runtime gpuRuntime;
    private final SmartCalibrationController controller = new SmartCalibrationController();
    private final CalibrationTelemetryAccumulator telemetry = new CalibrationTelemetryAccumulator();
    private final CalibrationOptionGuard optionGuard = new CalibrationOptionGuard();
    /**
     * Stays null until initialize runs. Every use checks for null, so without initialize a session
     * still runs but nothing is persisted for recovery or results.
     */
    private SmartCalibrationStore store;
    /**
     * The dimension, position and view angles from the last captureAnchor. sceneChanged measures
     * drift against them. An empty dimension never matches a real one, so a missing anchor always
     * reads as a scene change.
     */
    private String anchorDimension = "";
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    private float anchorYaw;
    private float anchorPitch;
    /**
     * Trial id the anchor belongs to. tick recaptures the anchor whenever the controller's current
     * trial id differs, so each trial is measured from its own starting view.
     */
    private String anchorTrial = "";
    /**
     * Ensures a finished session writes its result to the store at most once. start resets it.
     */
    private boolean resultStored;

    SmartCalibrationClientRuntime(GpuV2Runtime gpuRuntime) {
        this.gpuRuntime = gpuRuntime;
    }

    void initialize() {
        store = SmartCalibrationStore.load(GpuShiftClientServices.platform().configDirectory());
    }

    /**
     * Returns false with no side effects when a session is already running, field_1724 or
     * field_1687 is null, or controller.start refuses the bundle, fingerprint and eligibility.
     */
    boolean start() {
        if (controller.running()) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return false;
        }
        // Current persisted settings from all three sources, passed to the controller as the
        // starting bundle. Nothing in start writes back to those sources.
        CalibrationSettingsBundle original = new CalibrationSettingsBundle(
                GpuShiftClientServices.settings().snapshot(),
                BlockEntityBudgetBetaServices.settings().blockEntityBudgetConfig(),
                gpuRuntime.persistentConfig()
        );
        long now = System.nanoTime();
        if (!controller.start(original, SmartCalibrationEnvironment.fingerprint(gpuRuntime),
                SmartCalibrationEnvironment.eligibility(gpuRuntime), now)) {
            return false;
        }
        resultStored = false;
        telemetry.reset();
        // The guard is engaged only after the controller has accepted the start. If engaging
        // throws, the controller is cancelled and the store's session flag is cleared, so no
        // half-started session stays flagged for recovery.
        try {
            engageOptionGuard();
        } catch (RuntimeException exception) {
            controller.cancel();
            if (store != null) {
                store.clearSession();
            }
            GpuShift.LOGGER.error("Smart Calibration could not prepare Minecraft video options.", exception);
            return false;
        }
        // Seeds the anchor and its trial id so the first tick compares against the starting view
        // rather than the empty defaults, which would read as a scene change.
        captureAnchor();
        anchorTrial = controller.currentTrialId();
        GpuShift.LOGGER.info("Smart Calibration started; persistent settings remain untouched until Apply.");
        return true;
    }

    /**
     * Reports the active GPU particle instance count, closes the telemetry frame, then passes the
     * frame time and current bottleneck snapshot to the controller. A RuntimeException aborts the
     * session instead of reaching the caller.
     */
    void recordFrame(long nowNanos, double frameMillis) {
        if (!controller.running()) {
            return;
        }
        try {
            telemetry.activeSafeParticles(GpuParticleBackendServices.stats().activeInstances());
            telemetry.endFrame();
            controller.recordFrame(nowNanos, frameMillis, gpuRuntime.bottleneckSnapshot());
        } catch (RuntimeException exception) {
            abort(exception);
        }
    }

    void tick(long nowNanos) {
        if (!controller.running()) {
            return;
        }
        try {
            // A scene change restarts the current trial and re-anchors at the new view, so frames
            // from a moved camera are not mixed into one trial.
            if (sceneChanged()) {
                controller.restartCurrentTrial(nowNanos);
                captureAnchor();
            }
            String trial = controller.currentTrialId();
            if (!trial.equals(anchorTrial)) {
                anchorTrial = trial;
                captureAnchor();
            }
            // controller.tick may advance to another trial or end the session. The trial check
            // above runs first, so the anchor is current before the controller reads telemetry.
            controller.tick(nowNanos, telemetry.snapshot(), gpuRuntime.bottleneckSnapshot());
            // Once the controller stops running on its own, finishSession restores options and
            // stores the result.
            if (!controller.running()) {
                finishSession();
            }
        } catch (RuntimeException exception) {
            abort(exception);
        }
    }

    void cancelAndRestore() {
        if (controller.running()) {
            controller.cancel();
        } else {
            // Fabric runs the client entrypoints before Minecraft's options exist; the resource reload that follows
            // recovers a cut-off run's options here instead of dropping them.
            recoverOptions();
        }
        // Runs on both branches, after either the cancel or the disk-based recovery.
        restoreOptions();
        if (store != null) {
            store.clearSession();
        }
    }

    boolean running() {
        return controller.running();
    }

    /**
     * Mirrors running: telemetry is gathered exactly while a session is active.
     */
    boolean telemetryActive() {
        return controller.running();
    }

    /**
     * When controller.effectiveSettings() returns null the caller's base passes through. Otherwise
     * the bundle's main config replaces it for the rest of the client.
     */
    ConfigSnapshot effectiveMain(ConfigSnapshot base) {
        CalibrationSettingsBundle override = controller.effectiveSettings();
        return override == null ? base : override.main();
    }

    BlockEntityBudgetConfig effectiveBlockEntities(BlockEntityBudgetConfig base) {
        CalibrationSettingsBundle override = controller.effectiveSettings();
        return override == null ? base : override.blockEntities();
    }

    GpuV2BetaConfig effectiveGpu(GpuV2BetaConfig base) {
        CalibrationSettingsBundle override = controller.effectiveSettings();
        GpuV2BetaConfig effective = override == null ? base : override.gpuV2();
        // While a session runs, the returned copy forces the bottleneck detector on, because
        // recordFrame and tick feed gpuRuntime.bottleneckSnapshot() to the controller. All other
        // fields are copied unchanged.
        if (controller.running() && !effective.bottleneckDetectorEnabled()) {
            return new GpuV2BetaConfig(effective.backend(), true, effective.gpuMobLayerEnabled(),
                    effective.gpuMobMode(), effective.gpuMobStartDistance(), effective.gpuMobMaxInstances(),
                    effective.gpuMobDebugOverlay());
        }
        return effective;
    }

    /**
     * Returns null until the controller has a result. The frame delta is recommended minus
     * original average frame time, so a negative value means faster: 14.0 − 16.5 = −2.5 ms. It
     * falls back to 0.0 when either set of metrics is missing.
     */
    AutoTuneRecommendation recommendationView() {
        SmartCalibrationResult result = controller.result();
        if (result == null) {
            return null;
        }
        CalibrationSettingsBundle settings = result.recommended();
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
     * Returns false when there is no result. Main settings are set field by field and saved once.
     * The block-entity config is rebuilt from its four recommended fields, and the GPU config goes
     * through applyPersistentConfig.
     */
    boolean applyRecommendation() {
        SmartCalibrationResult result = controller.result();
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
        BlockEntityBudgetBetaServices.settings().applyBlockEntityBudgetConfig(new BlockEntityBudgetConfig(
                block.blockEntityBudgetEnabled(),
                block.blockEntityBudgetDistance(),
                block.itemFrameBudgetEnabled(),
                block.blockEntityBudgetDebugOverlay()
        ));
        gpuRuntime.applyPersistentConfig(bundle.gpuV2());
        GpuShift.LOGGER.info("Smart Calibration recommendation applied: {}.", details());
        return true;
    }

    boolean consumeResultReady() {
        return controller.consumeResultReady();
    }

    /**
     * Returns an empty list when idle. The stage key comes from the lowercased enum name appended
     * to "smartCalibration.stage.". Remaining time is rounded to whole seconds and clamped at 0:
     * 2499 ms gives 2 and 2500 ms gives 3.
     */
    List<class_2561> overlayLines() {
        if (!controller.running()) {
            return List.of();
        }
        List<class_2561> lines = new ArrayList<>();
        String stageKey = GpuShift.key("smartCalibration.stage."
                + controller.stage().name().toLowerCase(Locale.ROOT));
        lines.add(class_2561.method_43469(GpuShift.key("smartCalibration.overlay.stage"), class_2561.method_43471(stageKey)));
        lines.add(class_2561.method_43469(GpuShift.key("smartCalibration.overlay.remaining"),
                Math.max(0L, Math.round(controller.remainingMillis(System.nanoTime()) / 1000.0))));
        return lines;
    }

    /**
     * Returns an empty string when there is no result. %+ forces a sign (4.21 → "+4.2", −0.5 →
     * "-0.5"), and %% prints a literal percent sign. The GPU particle backend is printed through
     * its string form.
     */
    String details() {
        SmartCalibrationResult result = controller.result();
        if (result == null) {
            return "";
        }
        CalibrationSettingsBundle recommended = result.recommended();
        return String.format(Locale.ROOT,
                "%+.1f%% avg, %+.1f%% 1%% low; BE %s/%dm; GPU particles %s; GPU mobs %s/%dm; %s",
                result.averageGainPercent(), result.lowGainPercent(),
                recommended.blockEntities().blockEntityBudgetEnabled() ? "ON" : "OFF",
                recommended.blockEntities().blockEntityBudgetDistance(),
                recommended.gpuV2().backend(),
                recommended.gpuV2().gpuMobLayerEnabled() ? "ON" : "OFF",
                recommended.gpuV2().gpuMobStartDistance(),
                result.confidence());
    }

    String reportPath() {
        return store == null ? "" : store.path().toAbsolutePath().toString();
    }

    /**
     * Each record* hook drops the event when no session runs, so outside calibration it costs only
     * the running check.
     */
    void recordParticle(boolean safe) {
        if (controller.running()) telemetry.particleSpawn(safe);
    }

    void recordEntity(boolean distant) {
        if (controller.running()) telemetry.entityRender(distant);
    }

    void recordMob(String modelKey, boolean eligible) {
        if (controller.running()) telemetry.gpuMobCandidate(modelKey, eligible);
    }

    void recordBlockEntity(boolean distant) {
        if (controller.running()) telemetry.blockEntityRender(distant);
    }

    void recordItemFrame(boolean distant) {
        if (controller.running()) telemetry.itemFrameRender(distant);
    }

    /**
     * Options are restored first. complete also clears the session flag, so either branch leaves
     * no session marked active. The else branch covers a missing result or a result already
     * stored.
     */
    private void finishSession() {
        restoreOptions();
        if (!resultStored && controller.result() != null && store != null) {
            resultStored = true;
            store.complete(controller.fingerprint(), controller.result());
        } else if (store != null) {
            store.clearSession();
        }
    }

    private void engageOptionGuard() {
        // The callback stores the snapshot's vsync and FPS limit as the originals before the
        // session continues, so a crash mid-session leaves them on disk for recoverOptions.
        optionGuard.engage(optionsAccess(), 260, snapshot -> {
            if (store != null) {
                store.beginSession(snapshot.vsync(), snapshot.fpsLimit());
            }
        });
    }

    private void restoreOptions() {
        optionGuard.restore(optionsAccess());
    }

    /**
     * Runs only when the store still flags a session as active, meaning the last run ended without
     * finishSession, cancel or abort clearing it. It writes the stored vsync and FPS limit
     * straight into the options, then clears the flag so recovery happens once.
     */
    private void recoverOptions() {
        if (store == null) {
            return;
        }
        SmartCalibrationStore.RecoveryState recovery = store.recoveryState();
        if (!recovery.active()) {
            return;
        }
        class_315 options = class_310.method_1551().field_1690;
        options.method_42433().method_41748(recovery.originalVsync());
        options.method_42524().method_41748(recovery.originalFpsLimit());
        store.clearSession();
        GpuShift.LOGGER.info("Recovered Minecraft video options after an interrupted Smart Calibration session.");
    }

    /**
     * Counts as a change when method_1569() is false, field_1755 is set, or the player or world is
     * missing. Otherwise a change is another dimension, drift over the move limit, or yaw or pitch
     * over 15°. Example: an offset of (3, 0, 1) gives 9 + 0 + 1 = 10 > 4, so the trial restarts.
     */
    private boolean sceneChanged() {
        class_310 minecraft = class_310.method_1551();
        if (!minecraft.method_1569() || minecraft.field_1755 != null
                || minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return true;
        }
        String dimension = minecraft.field_1687.method_27983().method_29177().toString();
        double distance = distanceSquared(minecraft.field_1724.method_23317(), minecraft.field_1724.method_23318(),
                minecraft.field_1724.method_23321());
        float yaw = angleDistance(anchorYaw, minecraft.field_1724.method_36454());
        float pitch = Math.abs(anchorPitch - minecraft.field_1724.method_36455());
        return !dimension.equals(anchorDimension) || distance > MAX_MOVE_SQUARED
                || yaw > MAX_LOOK_DELTA || pitch > MAX_LOOK_DELTA;
    }

    /**
     * Leaves the previous anchor untouched when the player or world is missing. sceneChanged
     * already reports that state as a change.
     */
    private void captureAnchor() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return;
        }
        anchorDimension = minecraft.field_1687.method_27983().method_29177().toString();
        anchorX = minecraft.field_1724.method_23317();
        anchorY = minecraft.field_1724.method_23318();
        anchorZ = minecraft.field_1724.method_23321();
        anchorYaw = minecraft.field_1724.method_36454();
        anchorPitch = minecraft.field_1724.method_36455();
    }

    private double distanceSquared(double x, double y, double z) {
        double dx = x - anchorX;
        double dy = y - anchorY;
        double dz = z - anchorZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Shortest angle between two yaws, wrapping at 360. Example: 350 and 10 give |340| % 360 =
     * 340, which is over 180, so the result is 20.
     */
    private static float angleDistance(float first, float second) {
        float delta = Math.abs(first - second) % 360.0F;
        return delta > 180.0F ? 360.0F - delta : delta;
    }

    /**
     * Leaves no stored result: cancels the controller, restores the guarded options and clears the
     * session flag.
     */
    private void abort(RuntimeException exception) {
        GpuShift.LOGGER.error("Smart Calibration stopped safely after an internal error.", exception);
        controller.cancel();
        restoreOptions();
        if (store != null) {
            store.clearSession();
        }
    }

    /**
     * Adapter over the options object fetched at call time. The guard reads and writes only the
     * vsync and FPS-limit option values through it.
     */
    private static CalibrationOptionGuard.OptionsAccess optionsAccess() {
        class_315 options = class_310.method_1551().field_1690;
        return new CalibrationOptionGuard.OptionsAccess() {
            @Override
            public boolean vsync() {
                return options.method_42433().method_41753();
            }

            @Override
            public int fpsLimit() {
                return options.method_42524().method_41753();
            }

            @Override
            public void setVsync(boolean value) {
                options.method_42433().method_41748(value);
            }

            @Override
            public void setFpsLimit(int value) {
                options.method_42524().method_41748(value);
            }
        };
    }
}
