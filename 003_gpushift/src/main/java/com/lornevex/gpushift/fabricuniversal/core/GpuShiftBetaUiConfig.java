/*
 * Holds the UI settings. The constructor clamps the open-window cap to 1..6 and stores an
 * unmodifiable copy of the positions, with null becoming an empty map. Map.copyOf rejects null
 * keys or values. position(id) returns null when no position is stored.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.Map;

public record GpuShiftBetaUiConfig(boolean uiBackgroundBlurEnabled, int uiMaxOpenWindows,
        Map<String, GpuShiftWindowPosition> uiWindowPositions) {
    public GpuShiftBetaUiConfig {
        uiMaxOpenWindows = Math.max(1, Math.min(6, uiMaxOpenWindows));
        uiWindowPositions = uiWindowPositions == null ? Map.of() : Map.copyOf(uiWindowPositions);
    }

    public static GpuShiftBetaUiConfig defaults() {
        return new GpuShiftBetaUiConfig(true, 4, Map.of());
    }

    public GpuShiftWindowPosition position(String id) {
        return uiWindowPositions.get(id);
    }
}
