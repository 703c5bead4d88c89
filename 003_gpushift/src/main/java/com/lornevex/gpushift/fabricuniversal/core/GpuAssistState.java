/*
 * Two assist states with short lowercase labels, as chosen by GpuAssistController.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum GpuAssistState {
    SAFE_ASSIST("safe"),
    PASSIVE("passive");

    private final String displayName;

    GpuAssistState(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
