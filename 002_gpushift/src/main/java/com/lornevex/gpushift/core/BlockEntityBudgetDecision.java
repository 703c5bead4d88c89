/*
 * Reasons a budget check can return, each with two flags: whether the caller should cull, and
 * whether the result counts as a protected render. Only the two CULL values cull, and RENDER,
 * DISABLED and NO_PRESSURE set neither flag.
 */
package com.lornevex.gpushift.core;

public enum BlockEntityBudgetDecision {
    RENDER(false, false),
    DISABLED(false, false),
    CLOSE_PROTECTED(false, true),
    TARGETED_PROTECTED(false, true),
    CUSTOM_PROTECTED(false, true),
    TYPE_PROTECTED(false, true),
    IMPORTANT_ITEM_FRAME_PROTECTED(false, true),
    MAP_ITEM_FRAME_PROTECTED(false, true),
    NO_PRESSURE(false, false),
    CULL_BLOCK_ENTITY(true, false),
    CULL_ITEM_FRAME(true, false),
    COMPAT_PROTECTED(false, true);

    private final boolean cull;
    private final boolean protectedRender;

    BlockEntityBudgetDecision(boolean cull, boolean protectedRender) {
        this.cull = cull;
        this.protectedRender = protectedRender;
    }

    public boolean cull() {
        return cull;
    }

    public boolean protectedRender() {
        return protectedRender;
    }
}
