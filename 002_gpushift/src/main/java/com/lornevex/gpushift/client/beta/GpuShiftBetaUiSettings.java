/*
 * Contract for reading the beta UI config and changing blur, the open-window limit and each
 * window's position.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.GpuShiftBetaUiConfig;

public interface GpuShiftBetaUiSettings {
    GpuShiftBetaUiConfig uiConfig();

    void setUiBackgroundBlurEnabled(boolean enabled);

    void setUiMaxOpenWindows(int maxOpenWindows);

    void setUiWindowPosition(String id, int x, int y);
}
