/*
 * Interface through which the beta hooks and UI reach the optional v2 GPU features: particle
 * backend choice, the mob layer, the chunk scheduler and its tuning run, and smart calibration
 * with its telemetry. Only the core particle and mob members are abstract. Every chunk scheduler,
 * tuning and calibration member has a default that reports unavailable, returns zero, empty or
 * false, or does nothing, so an implementation can leave those features out.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuMobLayerStats;
import com.lornevex.gpushift.core.GpuMobMode;
import com.lornevex.gpushift.core.GpuParticleBackendMode;
import com.lornevex.gpushift.core.GpuV2BetaConfig;
import com.lornevex.gpushift.core.GpuV2StatusSnapshot;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface GpuV2UiBridge {
	boolean available();

	GpuV2BetaConfig config();

	GpuV2StatusSnapshot status();

	GpuMobLayerStats mobStatus();

	void setBackend(GpuParticleBackendMode backend);

	void setBottleneckDetectorEnabled(boolean enabled);

	void setGpuMobLayerEnabled(boolean enabled);

	void setGpuMobMode(GpuMobMode mode);

	void setGpuMobStartDistance(int distance);

	void setGpuMobMaxInstances(int maxInstances);

	void setGpuMobDebugOverlay(boolean enabled);

	void resetTransientResources();

	/**
	 * These defaults describe an absent scheduler; overlayLines in GpuShiftBetaHooks checks
	 * chunkSchedulerAvailable before it reads the other scheduler values.
	 */
	default boolean chunkSchedulerAvailable() { return false; }

	default boolean chunkSchedulerEnabled() { return false; }

	default String chunkSchedulerMode() { return "AUTO"; }

	default boolean chunkSchedulerDebugOverlay() { return false; }

	default String chunkSchedulerBackend() { return "UNKNOWN"; }

	default String chunkSchedulerState() { return "UNAVAILABLE"; }

	default String chunkSchedulerPolicy() { return "unavailable"; }

	default int chunkSchedulerQueueDepth() { return 0; }

	default int chunkSchedulerUploads() { return 0; }

	default int chunkSchedulerDeferred() { return 0; }

	default long chunkSchedulerUploadsTotal() { return 0L; }

	default long chunkSchedulerDeferredTotal() { return 0L; }

	default double chunkSchedulerOldestBacklogMillis() { return 0.0D; }

	default boolean chunkSchedulerTuningBuild() { return false; }

	default boolean chunkSchedulerTuningActive() { return false; }

	default String chunkSchedulerTuningStatus() { return "Unavailable"; }

	default String chunkSchedulerTuningRouteStatus() { return "Unavailable"; }

	default String chunkSchedulerTuningOutputPath() { return ""; }

	/**
	 * By default the save and start actions return false, and cancel does nothing.
	 */
	default boolean saveChunkSchedulerTuningPointA() { return false; }

	default boolean saveChunkSchedulerTuningPointB() { return false; }

	default boolean startChunkSchedulerTuning() { return false; }

	default void cancelChunkSchedulerTuning() { }

	default List<Component> chunkSchedulerTuningOverlayLines() { return List.of(); }

	default void setChunkSchedulerEnabled(boolean enabled) { }

	default void setChunkSchedulerMode(String mode) { }

	default void setChunkSchedulerDebugOverlay(boolean enabled) { }

	default boolean startSmartCalibration() { return false; }

	default boolean smartCalibrationRunning() { return false; }

	default void cancelSmartCalibration() { }

	/**
	 * In GpuShiftBetaHooks this flag guards the particle, block entity and item frame candidate
	 * calls, so with the default false those samples are never sent.
	 */
	default boolean calibrationTelemetryActive() { return false; }

	default void recordSmartCalibrationFrame(long nowNanos, double frameMillis) { }

	default void tickSmartCalibration(long nowNanos) { }

	default void recordParticleCandidate(boolean safe) { }

	default void recordEntityCandidate(boolean distant) { }

	default void recordGpuMobCandidate(String modelKey, boolean eligible) { }

	default void recordBlockEntityCandidate(boolean distant) { }

	default void recordItemFrameCandidate(boolean distant) { }

	/**
	 * These defaults return the given config unchanged, so without an override the main and block
	 * entity configs pass straight through.
	 */
	default ConfigSnapshot effectiveMainConfig(ConfigSnapshot base) { return base; }

	default BlockEntityBudgetConfig effectiveBlockEntityConfig(BlockEntityBudgetConfig base) { return base; }

	/**
	 * Returns null by default, not an empty recommendation, so callers must handle null.
	 */
	default AutoTuneRecommendation smartCalibrationRecommendation() { return null; }

	default boolean applySmartCalibrationRecommendation() { return false; }

	default boolean consumeSmartCalibrationResultReady() { return false; }

	default List<Component> smartCalibrationOverlayLines() { return List.of(); }

	default String smartCalibrationDetails() { return ""; }

	default String smartCalibrationReportPath() { return ""; }
}
