/*
 * Carries the outcome of a finished benchmark: OFF and ON frame statistics, the paths of the
 * written files, optional per-loop diagnostics and an optional auto-tune recommendation. It
 * derives deltas and text reports from these. The two shorter constructors fill diagnostics with
 * an empty result, and the compact constructor does the same for null, so diagnostics is never
 * null afterwards. options, offStats and onStats are read without null checks. fullSummary builds
 * on compactSummary and fpsDeltaPercent, so the headline delta follows the same loop-or-average
 * choice in every report.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Locale;

public record BenchmarkRunResult(
	boolean successful,
	Instant finishedAt,
	long totalDurationMillis,
	BenchmarkOptions options,
	double baselineFps,
	BenchmarkStats offStats,
	BenchmarkStats onStats,
	Path csvPath,
	Path summaryPath,
	long csvSizeBytes,
	BenchmarkDiagnosticsResult diagnostics,
	AutoTuneRecommendation autoTuneRecommendation
) {
	public BenchmarkRunResult(
		boolean successful,
		Instant finishedAt,
		long totalDurationMillis,
		BenchmarkOptions options,
		double baselineFps,
		BenchmarkStats offStats,
		BenchmarkStats onStats,
		Path csvPath,
		Path summaryPath,
		long csvSizeBytes
	) {
		this(successful, finishedAt, totalDurationMillis, options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSizeBytes, BenchmarkDiagnosticsResult.empty(), null);
	}

	public BenchmarkRunResult(
		boolean successful,
		Instant finishedAt,
		long totalDurationMillis,
		BenchmarkOptions options,
		double baselineFps,
		BenchmarkStats offStats,
		BenchmarkStats onStats,
		Path csvPath,
		Path summaryPath,
		long csvSizeBytes,
		AutoTuneRecommendation autoTuneRecommendation
	) {
		this(successful, finishedAt, totalDurationMillis, options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSizeBytes, BenchmarkDiagnosticsResult.empty(), autoTuneRecommendation);
	}

	public BenchmarkRunResult {
		diagnostics = diagnostics == null ? BenchmarkDiagnosticsResult.empty() : diagnostics;
	}

	// Prefers the paired per-loop delta when loop diagnostics are available.
	public double fpsDeltaPercent() {
		if (!diagnostics.loops().isEmpty()) {
			return diagnostics.pairedDeltaPercent();
		}
		// With no loop results, the delta is the relative change of the pooled averages: OFF 100
		// FPS and ON 110 FPS give ((110 - 100) / 100) * 100 = +10.0.
		double offFps = offStats.averageFps();
		// Zero OFF FPS, as when no frames were recorded, returns 0 instead of dividing by zero.
		if (offFps <= 0.0) {
			return 0.0;
		}
		return ((onStats.averageFps() - offFps) / offFps) * 100.0;
	}

	/**
	 * A positive value means ON frames took longer on average.
	 */
	public double frameMillisDelta() {
		return onStats.averageFrameMillis() - offStats.averageFrameMillis();
	}

	public long expectedDurationMillis() {
		// Counts warmup and capture once per pass, with two passes per loop: STANDARD gives (10 +
		// 60) * 2 * 3 * 1000 = 420000 ms. The 2L widens the product to long before the further
		// multiplications.
		return (options.warmupSeconds() + options.durationSeconds()) * 2L * options.loops() * 1000L;
	}

	// True when both passes ran well below the baseline FPS, pointing at measurement overhead.
	public boolean overheadWarning() {
		// With a baseline of 120 FPS the threshold is 90, so a best average of 80 warns and one of
		// 95 does not. A zero baseline or zero measurement never warns.
		double bestMeasuredFps = Math.max(offStats.averageFps(), onStats.averageFps());
		return baselineFps > 0.0 && bestMeasuredFps > 0.0 && bestMeasuredFps < baselineFps * 0.75;
	}

	public BenchmarkRunResult withAutoTuneRecommendation(AutoTuneRecommendation recommendation) {
		return new BenchmarkRunResult(successful, finishedAt, totalDurationMillis, options, baselineFps, offStats, onStats, csvPath, summaryPath, csvSizeBytes, diagnostics, recommendation);
	}

	public String compactSummary() {
		// Signs are always printed, e.g. "ON vs OFF: +10.0% / -0.91 ms" for 100 versus 110 FPS.
		// Locale.ROOT keeps a dot as the decimal separator.
		return String.format(Locale.ROOT, "ON vs OFF: %+.1f%% / %+.2f ms", fpsDeltaPercent(), frameMillisDelta());
	}

	public String fullSummary() {
		// Missing output files show as N/A, and present ones as absolute paths.
		String csv = csvPath == null ? "N/A" : csvPath.toAbsolutePath().toString();
		String summary = summaryPath == null ? "N/A" : summaryPath.toAbsolutePath().toString();
		// %n emits the platform line separator, matching the System.lineSeparator() used in the
		// appended sections, and %% prints a literal percent sign.
		String text = String.format(
			Locale.ROOT,
			"GpuShift Benchmark%nStatus: %s%nActual duration: %d sec%nExpected duration: %d sec%nBaseline FPS: %.1f%nOFF avg FPS: %.1f%nON avg FPS: %.1f%nOFF 1%% low FPS: %.1f%nON 1%% low FPS: %.1f%nOFF 0.1%% low FPS: %.1f%nON 0.1%% low FPS: %.1f%nVerdict: %s%nConfidence: %s%nPaired spread: %.2f%%%nActivity: %s%nGPU frame time: %s%nBottleneck: %s%n%s%nOverhead warning: %s%nCSV: %s%nSummary: %s",
			successful ? "Success" : "Failed",
			totalDurationMillis / 1000L,
			expectedDurationMillis() / 1000L,
			baselineFps,
			offStats.averageFps(),
			onStats.averageFps(),
			offStats.onePercentLowFps(),
			onStats.onePercentLowFps(),
			offStats.pointOnePercentLowFps(),
			onStats.pointOnePercentLowFps(),
			diagnostics.verdict(),
			diagnostics.confidence(),
			diagnostics.pairedDeltaStdDevPercent(),
			diagnostics.activity().compactSummary(),
			BenchmarkMetrics.describeGpuFrameTime(diagnostics.averageGpuFrameMillis()),
			diagnostics.bottleneckState(),
			compactSummary(),
			overheadWarning() ? "YES" : "no",
			csv,
			summary
		);
		// The loop table and the diagnostic notes are added only when per-loop results exist. This
		// is the same condition that makes fpsDeltaPercent use the paired delta.
		if (!diagnostics.loops().isEmpty()) {
			StringBuilder loopTable = new StringBuilder(text).append(System.lineSeparator()).append("Paired loops:");
			for (BenchmarkLoopResult loop : diagnostics.loops()) {
				loopTable.append(System.lineSeparator())
					.append(String.format(
						Locale.ROOT,
						"  %d %s: OFF %.1f / ON %.1f / %+.2f%%",
						loop.loop(),
						loop.offFirst() ? "OFF->ON" : "ON->OFF",
						loop.offAverageFps(),
						loop.onAverageFps(),
						loop.deltaPercent()
					));
			}
			for (String note : diagnostics.notes()) {
				loopTable.append(System.lineSeparator()).append("Note: ").append(note);
			}
			text = loopTable.toString();
		}
		// A recommendation adds a second Confidence line, this time taken from the recommendation
		// rather than from the diagnostics.
		if (autoTuneRecommendation == null) {
			return text;
		}
		return text + System.lineSeparator()
			+ "Confidence: " + autoTuneRecommendation.confidence() + System.lineSeparator()
			+ "Recommendation: " + recommendationSummary(autoTuneRecommendation) + System.lineSeparator()
			+ "Reason: " + autoTuneRecommendation.reasonKey();
	}

	/**
	 * Package-private. It scales the particle budget to a whole percent, so 0.75 prints as
	 * particles=75%.
	 */
	static String recommendationSummary(AutoTuneRecommendation recommendation) {
		return String.format(
			Locale.ROOT,
			"enabled=%s, profile=%s, particles=%.0f%%, entity=%dm",
			recommendation.enabled(),
			recommendation.profile(),
			recommendation.particleBudgetScale() * 100.0,
			recommendation.entityCullDistance()
		);
	}
}
