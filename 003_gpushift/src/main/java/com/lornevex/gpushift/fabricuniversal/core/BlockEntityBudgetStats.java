/*
 * Counts of skipped and protected block entities and item frames, plus the last decision.
 * inactive() is all zeros with DISABLED.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record BlockEntityBudgetStats(
    boolean active,
    int blockEntitiesSkipped,
    int blockEntitiesProtected,
    int itemFramesSkipped,
    int itemFramesProtected,
    BlockEntityBudgetDecision lastDecision
) {
    public static BlockEntityBudgetStats inactive() {
        return new BlockEntityBudgetStats(false, 0, 0, 0, 0, BlockEntityBudgetDecision.DISABLED);
    }
}
