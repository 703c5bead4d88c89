/*
 * Stateless: returns SAFE_ASSIST when the budget's shader assist is active, otherwise PASSIVE.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class GpuAssistController {
    public GpuAssistState state(RenderBudget budget) {
        return budget.shaderAssistActive() ? GpuAssistState.SAFE_ASSIST : GpuAssistState.PASSIVE;
    }
}
