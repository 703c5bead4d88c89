/*
 * Checks the BlockEntityBudgetDecision returned for block entities and item frames, with one
 * assertion per case. The helpers pin the default config, the PRESSURE budget, BALANCED and no
 * shader stack, so each case varies only its own inputs, and all tests share one controller. Where
 * several protections apply at once, the expected value shows which one wins, and that fixes the
 * order of checks a change must keep.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import org.junit.jupiter.api.Test;

import static com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetDecision.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class BlockEntityBudgetControllerTest {
    private static final String VANILLA = "net.minecraft.world.level.block.entity.ChestBlockEntity";
    private static final BlockEntityBudgetConfig CONFIG = BlockEntityBudgetConfig.defaults();
    /**
     * PRESSURE and CALM differ only in the two values after the 16.7 target, 25.0 and 0.5 against
     * 10.0 and 0.0. Under BALANCED the first allows culling and the second yields NO_PRESSURE.
     */
    private static final RenderBudget PRESSURE = new RenderBudget(0.65D, 96, true, 16.7D, 25.0D, 0.5D, "BAL+ADP+STD");
    private static final RenderBudget CALM = new RenderBudget(0.65D, 96, true, 16.7D, 10.0D, 0.0D, "BAL+STD");
    private static final ModPresence NONE = modId -> false;
    /**
     * Each mod id is a separate switch for one kind: this one protects signs but not item frames,
     * and FAST_FRAMES does the reverse.
     */
    private static final ModPresence HYBRID = modId -> modId.equals("enhancedblockentities");
    private static final ModPresence FAST_FRAMES = modId -> modId.equals("fastitemframes");
    // The default budget distance is 96 blocks; within 32 is close.
    private static final double FAR = 100.0D * 100.0D;
    private static final double MID = 64.0D * 64.0D;

    private final BlockEntityBudgetController controller = new BlockEntityBudgetController();

    private BlockEntityBudgetDecision block(String type, String className, double distanceSquared, boolean targeted) {
        return controller.decideBlockEntity(type, className, distanceSquared, targeted, CONFIG, PRESSURE, Profile.BALANCED, false);
    }

    private BlockEntityBudgetDecision sign(double distanceSquared, RenderBudget budget, Profile profile, boolean shaders, ModPresence mods) {
        return controller.decideBlockEntity("minecraft:sign", VANILLA, distanceSquared, false, CONFIG, budget, profile, shaders, mods);
    }

    private BlockEntityBudgetDecision frame(double distanceSquared, boolean glowing, boolean named, boolean map, ModPresence mods) {
        return controller.decideItemFrame(distanceSquared, glowing, named, map, CONFIG, PRESSURE, Profile.BALANCED, false, mods);
    }

    @Test
    void protectionsComeBeforeTheBudget() {
        // Only the first flag is false here, and a far chest that would otherwise be culled comes
        // back DISABLED instead.
        BlockEntityBudgetConfig off = new BlockEntityBudgetConfig(false, 96, true, false);
        assertEquals(DISABLED, controller.decideBlockEntity("minecraft:chest", VANILLA, FAR, false, off, PRESSURE, Profile.BALANCED, false));
        // Exactly 32 blocks still counts as close, and close wins over both the targeted flag and
        // the custom class.
        assertEquals(CLOSE_PROTECTED, block("create:belt", "com.example.Belt", 32.0D * 32.0D, true));
        assertEquals(TARGETED_PROTECTED, block("minecraft:chest", VANILLA, FAR, true));
        assertEquals(CUSTOM_PROTECTED, block("create:belt", "com.example.Belt", FAR, false));
        assertEquals(CUSTOM_PROTECTED, block("minecraft:chest", "com.example.Chest", FAR, false));
        assertEquals(TYPE_PROTECTED, block("minecraft:beacon", VANILLA, FAR, false));
        assertEquals(TYPE_PROTECTED, block("minecraft:furnace", VANILLA, FAR, false), "not on the budgetable list");
        // Though it is uppercase with no namespace, the id still matches the chest entry and is
        // culled.
        assertEquals(CULL_BLOCK_ENTITY, block("CHEST", VANILLA, FAR, false), "a bare id is a vanilla id");
        assertEquals(COMPAT_PROTECTED, sign(FAR, PRESSURE, Profile.BALANCED, false, HYBRID));
        assertEquals(CULL_BLOCK_ENTITY, sign(FAR, PRESSURE, Profile.BALANCED, false, FAST_FRAMES));
    }

    @Test
    void budgetableBlockEntitiesAreCulledOnlyFarAwayUnderPressure() {
        assertEquals(RENDER, sign(MID, PRESSURE, Profile.BALANCED, false, NONE));
        assertEquals(NO_PRESSURE, sign(FAR, CALM, Profile.BALANCED, false, NONE));
        assertEquals(CULL_BLOCK_ENTITY, sign(FAR, CALM, Profile.PERFORMANCE, false, NONE));
        // A shader stack adds 32 blocks to the distance.
        assertEquals(RENDER, sign(FAR, PRESSURE, Profile.BALANCED, true, NONE));
        // 130 blocks is beyond the 96 + 32 = 128 that apply with shaders, while 100 is not.
        assertEquals(CULL_BLOCK_ENTITY, sign(130.0D * 130.0D, PRESSURE, Profile.BALANCED, true, NONE));
        assertEquals(RENDER, controller.decideItemFrame(FAR, false, false, false, CONFIG, PRESSURE, Profile.BALANCED, true));
    }

    @Test
    void itemFramesKeepImportantAndMapFrames() {
        BlockEntityBudgetConfig off = new BlockEntityBudgetConfig(true, 96, false, false);
        assertEquals(DISABLED, controller.decideItemFrame(FAR, false, false, false, off, PRESSURE, Profile.BALANCED, false));
        assertEquals(CLOSE_PROTECTED, frame(20.0D * 20.0D, true, false, false, NONE));
        // Glowing with a map gives IMPORTANT, not MAP, because the important check comes first.
        assertEquals(IMPORTANT_ITEM_FRAME_PROTECTED, frame(FAR, true, false, true, NONE));
        assertEquals(IMPORTANT_ITEM_FRAME_PROTECTED, frame(FAR, false, true, false, NONE));
        assertEquals(MAP_ITEM_FRAME_PROTECTED, frame(FAR, false, false, true, NONE));
        assertEquals(COMPAT_PROTECTED, frame(FAR, false, false, false, FAST_FRAMES));
        assertEquals(RENDER, frame(MID, false, false, false, NONE));
        assertEquals(CULL_ITEM_FRAME, frame(FAR, false, false, false, HYBRID));
    }
}
