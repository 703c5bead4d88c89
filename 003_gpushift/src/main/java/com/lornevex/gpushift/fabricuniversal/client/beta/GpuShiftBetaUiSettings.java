/*
 * Contract for reading the beta UI config and changing its blur, window-limit and per-window
 * position values.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuShiftBetaUiConfig;

public interface GpuShiftBetaUiSettings {
    GpuShiftBetaUiConfig uiConfig();

    void setUiBackgroundBlurEnabled(boolean enabled);

    void setUiMaxOpenWindows(int maxOpenWindows);

    void setUiWindowPosition(String id, int x, int y);

    /**
     * Default keeps only x and y and drops width and height, so implementations that need sizes
     * must override it.
     */
    default void setUiWindowBounds(String id, int x, int y, int width, int height) {
        this.setUiWindowPosition(id, x, y);
    }
}
