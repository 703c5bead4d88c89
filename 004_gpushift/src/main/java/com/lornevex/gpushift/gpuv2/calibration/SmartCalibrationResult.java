/*
 * Immutable result of a calibration comparison, pairing the original and recommended settings with
 * the trial metrics of each, plus confidence, bottleneck, the features tested and skipped, and a
 * reason key. The compact constructor replaces null inputs with defaults and copies the lists. The
 * gain accessors measure recommended metrics against the original ones.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import com.lornevex.gpushift.core.AutoTuneConfidence;
import com.lornevex.gpushift.core.BottleneckState;

import java.util.List;

public record SmartCalibrationResult(
        CalibrationSettingsBundle original,
        CalibrationSettingsBundle recommended,
        CalibrationTrialMetrics originalMetrics,
        CalibrationTrialMetrics recommendedMetrics,
        AutoTuneConfidence confidence,
        BottleneckState bottleneck,
        List<CalibrationFeature> testedFeatures,
        List<CalibrationFeature> skippedFeatures,
        String reasonKey
) {
    public SmartCalibrationResult {
        confidence = confidence == null ? AutoTuneConfidence.LOW : confidence;
        bottleneck = bottleneck == null ? BottleneckState.UNKNOWN : bottleneck;
        testedFeatures = testedFeatures == null ? List.of() : List.copyOf(testedFeatures);
        skippedFeatures = skippedFeatures == null ? List.of() : List.copyOf(skippedFeatures);
        // A null or blank key such as "  " becomes "no_gain", so reasonKey is never empty.
        reasonKey = reasonKey == null || reasonKey.isBlank() ? "no_gain" : reasonKey;
    }

    public double averageGainPercent() {
        // With no recommended trial there is nothing to compare, so the gain is 0.0; otherwise
        // originalMetrics is passed as the baseline.
        return recommendedMetrics == null ? 0.0D : recommendedMetrics.averageGainPercent(originalMetrics);
    }

    public double lowGainPercent() {
        return recommendedMetrics == null ? 0.0D : recommendedMetrics.lowGainPercent(originalMetrics);
    }
}
