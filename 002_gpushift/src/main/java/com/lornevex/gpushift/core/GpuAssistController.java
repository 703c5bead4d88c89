/*
 * Maps a budget's shader-assist flag to SAFE_ASSIST or PASSIVE; the budget must not be null.
 */
package com.lornevex.gpushift.core;

public final class GpuAssistController {
    public GpuAssistState state(RenderBudget budget) {
        return budget.shaderAssistActive() ? GpuAssistState.SAFE_ASSIST : GpuAssistState.PASSIVE;
    }
}
