/*
 * Surface the UI uses to query and control the GPU V2 beta features. Implementers must supply
 * availability, config, status, mob-layer stats and the backend and mob setters. The chunk
 * scheduler, scheduler tuning, smart calibration and candidate-recording members all have defaults
 * that report off, zero or unavailable and do nothing, so a minimal implementation leaves those
 * features inert while the UI can still call them. The effective* methods default to returning
 * their input, so no config is changed unless an implementation overrides them.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.AutoTuneRecommendation;
import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleBackendMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2BetaConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;

import java.util.List;

import net.minecraft.class_2561;

public interface GpuV2UiBridge {
    boolean available();

    GpuV2BetaConfig config();

    GpuV2StatusSnapshot status();

    GpuMobLayerStats mobStatus();

    void setBackend(GpuParticleBackendMode backend);

    void setBottleneckDetectorEnabled(boolean enabled);

    void setGpuMobLayerEnabled(boolean enabled);

    void setGpuMobMode(GpuMobMode mode);

    void setGpuMobStartDistance(int blocks);

    void setGpuMobMaxInstances(int count);

    void setGpuMobDebugOverlay(boolean enabled);

    void resetTransientResources();

    /**
     * The chunk scheduler group defaults to not available and not enabled, with placeholder mode,
     * backend, state and policy strings, so an implementation that ignores the scheduler can still
     * be displayed.
     */
    default boolean chunkSchedulerAvailable() {
        return false;
    }

    default boolean chunkSchedulerEnabled() {
        return false;
    }

    default String chunkSchedulerMode() {
        return "AUTO";
    }

    default boolean chunkSchedulerDebugOverlay() {
        return false;
    }

    default String chunkSchedulerBackend() {
        return "UNKNOWN";
    }

    default String chunkSchedulerState() {
        return "UNAVAILABLE";
    }

    default String chunkSchedulerPolicy() {
        return "unavailable";
    }

    /**
     * Counters default to zero, both the per-interval values and the long running totals.
     */
    default int chunkSchedulerQueueDepth() {
        return 0;
    }

    default int chunkSchedulerUploads() {
        return 0;
    }

    default int chunkSchedulerDeferred() {
        return 0;
    }

    default long chunkSchedulerUploadsTotal() {
        return 0L;
    }

    default long chunkSchedulerDeferredTotal() {
        return 0L;
    }

    default double chunkSchedulerOldestBacklogMillis() {
        return 0.0D;
    }

    default boolean chunkSchedulerTuningBuild() {
        return false;
    }

    default boolean chunkSchedulerTuningActive() {
        return false;
    }

    default String chunkSchedulerTuningStatus() {
        return "Unavailable";
    }

    default String chunkSchedulerTuningRouteStatus() {
        return "Unavailable";
    }

    /**
     * Empty string when no tuning output path exists; callers need to handle an empty path.
     */
    default String chunkSchedulerTuningOutputPath() {
        return "";
    }

    /**
     * These tuning actions default to false and have no side effects.
     */
    default boolean saveChunkSchedulerTuningPointA() {
        return false;
    }

    default boolean saveChunkSchedulerTuningPointB() {
        return false;
    }

    default boolean startChunkSchedulerTuning() {
        return false;
    }

    default void cancelChunkSchedulerTuning() {
    }

    /**
     * List.of() returns an immutable empty list, so callers must not add lines to the default.
     */
    default List<class_2561> chunkSchedulerTuningOverlayLines() {
        return List.of();
    }

    default void setChunkSchedulerEnabled(boolean enabled) {
    }

    default void setChunkSchedulerMode(String mode) {
    }

    default void setChunkSchedulerDebugOverlay(boolean enabled) {
    }

    /**
     * Smart calibration defaults to never starting and never running, so the frame and tick hooks
     * below are no-ops.
     */
    default boolean startSmartCalibration() {
        return false;
    }

    default boolean smartCalibrationRunning() {
        return false;
    }

    default void cancelSmartCalibration() {
    }

    default boolean calibrationTelemetryActive() {
        return false;
    }

    /**
     * Called with a nanosecond timestamp and a frame time in milliseconds; the default ignores
     * both.
     */
    default void recordSmartCalibrationFrame(long timestampNanos, double frameMs) {
    }

    default void tickSmartCalibration(long timestampNanos) {
    }

    /**
     * The candidate-recording hooks take one eligibility flag per candidate (a model key as well
     * for mobs) and do nothing by default.
     */
    default void recordParticleCandidate(boolean safe) {
    }

    default void recordEntityCandidate(boolean farEnough) {
    }

    default void recordGpuMobCandidate(String modelKey, boolean eligible) {
    }

    default void recordBlockEntityCandidate(boolean farEnough) {
    }

    default void recordItemFrameCandidate(boolean farEnough) {
    }

    /**
     * Default returns the same object it was given, so callers get their base config back
     * unchanged.
     */
    default ConfigSnapshot effectiveMainConfig(ConfigSnapshot base) {
        return base;
    }

    default BlockEntityBudgetConfig effectiveBlockEntityConfig(BlockEntityBudgetConfig base) {
        return base;
    }

    /**
     * Default is null rather than an empty recommendation, so callers must check for null before
     * reading it.
     */
    default AutoTuneRecommendation smartCalibrationRecommendation() {
        return null;
    }

    default boolean applySmartCalibrationRecommendation() {
        return false;
    }

    /**
     * Default always reports no result ready, so UI code that waits on this flag never fires
     * without an override.
     */
    default boolean consumeSmartCalibrationResultReady() {
        return false;
    }

    default List<class_2561> smartCalibrationOverlayLines() {
        return List.of();
    }

    default String smartCalibrationDetails() {
        return "";
    }

    /**
     * Empty string when there is no report path, as with smartCalibrationDetails.
     */
    default String smartCalibrationReportPath() {
        return "";
    }
}
