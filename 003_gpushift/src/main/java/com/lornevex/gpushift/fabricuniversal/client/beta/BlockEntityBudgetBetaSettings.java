/*
 * Read and write access to the four block-entity budget values held in BlockEntityBudgetConfig.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig;

public interface BlockEntityBudgetBetaSettings {
    BlockEntityBudgetConfig blockEntityBudgetConfig();

    void setBlockEntityBudgetEnabled(boolean enabled);

    void setBlockEntityBudgetDistance(int distance);

    void setItemFrameBudgetEnabled(boolean enabled);

    void setBlockEntityBudgetDebugOverlay(boolean enabled);

    /**
     * Null falls back to defaults; the four setters then run one after another, so an
     * implementation that saves or reacts on each call sees three partly updated states first.
     */
    default void applyBlockEntityBudgetConfig(BlockEntityBudgetConfig config) {
        BlockEntityBudgetConfig normalized = config == null ? BlockEntityBudgetConfig.defaults() : config;
        setBlockEntityBudgetEnabled(normalized.blockEntityBudgetEnabled());
        setBlockEntityBudgetDistance(normalized.blockEntityBudgetDistance());
        setItemFrameBudgetEnabled(normalized.itemFrameBudgetEnabled());
        setBlockEntityBudgetDebugOverlay(normalized.blockEntityBudgetDebugOverlay());
    }
}
