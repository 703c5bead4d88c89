/*
 * Contract for reading the block-entity budget config snapshot and changing its four fields one at
 * a time; BlockEntityBudgetBetaServices holds the active implementation.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.BlockEntityBudgetConfig;

public interface BlockEntityBudgetBetaSettings {
    BlockEntityBudgetConfig blockEntityBudgetConfig();

    void setBlockEntityBudgetEnabled(boolean enabled);

    void setBlockEntityBudgetDistance(int distance);

    void setItemFrameBudgetEnabled(boolean enabled);

    void setBlockEntityBudgetDebugOverlay(boolean enabled);
}
