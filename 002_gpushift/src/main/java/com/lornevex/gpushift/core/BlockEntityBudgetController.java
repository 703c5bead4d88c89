/*
 * Decides, for one block entity or item frame, whether its rendering may be skipped to save frame
 * time, and returns a decision that also names the reason. Each decide method runs a fixed chain
 * of checks, and the first one that matches wins: a disabled setting, closeness, protection flags
 * or type, compat mods, the distance threshold, then frame pressure. Only when every check passes
 * does it return a cull value. The shorter overloads pass a presence that reports no mod as
 * loaded. The class keeps no mutable state, and all its helpers are static.
 */
package com.lornevex.gpushift.core;

import java.util.Locale;
import java.util.Set;

public final class BlockEntityBudgetController {
    /**
     * Radius in blocks inside which nothing is culled. It is compared squared, so 32 becomes 1024
     * against distanceSquared.
     */
    public static final int CLOSE_PROTECTION_DISTANCE = 32;
    /**
     * Added to the configured budget distance when a shader stack is active, so culling only
     * starts further out.
     */
    public static final int SHADER_STACK_DISTANCE_BONUS = 32;

    /**
     * Allow-list of vanilla types that may be culled; a vanilla type missing from it returns
     * TYPE_PROTECTED.
     */
    private static final Set<String> BUDGETABLE_VANILLA_TYPES = Set.of(
        "minecraft:chest",
        "minecraft:trapped_chest",
        "minecraft:ender_chest",
        "minecraft:sign",
        "minecraft:hanging_sign",
        "minecraft:campfire",
        "minecraft:skull",
        "minecraft:banner",
        "minecraft:bed",
        "minecraft:shulker_box",
        "minecraft:decorated_pot",
        "minecraft:enchanting_table",
        "minecraft:chiseled_bookshelf"
    );

    /**
     * Checked together with the allow-list, so a type listed here stays protected even if it is
     * also added to the budgetable set.
     */
    private static final Set<String> PROTECTED_VANILLA_TYPES = Set.of(
        "minecraft:command_block",
        "minecraft:structure_block",
        "minecraft:jigsaw",
        "minecraft:beacon",
        "minecraft:end_portal",
        "minecraft:end_gateway",
        "minecraft:mob_spawner",
        "minecraft:piston",
        "minecraft:sculk_sensor",
        "minecraft:calibrated_sculk_sensor",
        "minecraft:sculk_catalyst",
        "minecraft:sculk_shrieker",
        "minecraft:conduit",
        "minecraft:trial_spawner",
        "minecraft:vault"
    );

    // Mods that replace block entity rendering; budgeting is skipped when any is loaded.
    private static final Set<String> HYBRID_BLOCK_ENTITY_RENDERER_MODS = Set.of(
        "betterblockentities",
        "better_block_entities",
        "bbe",
        "obe",
        "enhancedblockentities"
    );

    /**
     * Mods whose presence makes every item frame check return COMPAT_PROTECTED.
     */
    private static final Set<String> FAST_ITEM_FRAME_RENDERER_MODS = Set.of(
        "fastitemframes"
    );

    /**
     * Passes a presence that reports every mod id as not loaded, so the compat check here never
     * protects.
     */
    public BlockEntityBudgetDecision decideBlockEntity(
        String typeId,
        String className,
        double distanceSquared,
        boolean targeted,
        BlockEntityBudgetConfig config,
        RenderBudget budget,
        Profile profile,
        boolean shaderStack
    ) {
        return decideBlockEntity(typeId, className, distanceSquared, targeted, config, budget, profile, shaderStack, modId -> false);
    }

    /**
     * Checks are ordered from cheapest and most protective to the pressure test; moving one
     * changes which reason is reported, not only the cull result.
     */
    public BlockEntityBudgetDecision decideBlockEntity(
        String typeId,
        String className,
        double distanceSquared,
        boolean targeted,
        BlockEntityBudgetConfig config,
        RenderBudget budget,
        Profile profile,
        boolean shaderStack,
        ModPresence presence
    ) {
        // A null config falls back to the defaults instead of failing.
        BlockEntityBudgetConfig effectiveConfig = config == null ? BlockEntityBudgetConfig.defaults() : config;
        if (!effectiveConfig.blockEntityBudgetEnabled()) return BlockEntityBudgetDecision.DISABLED;
        // Closeness and targeting come before the type checks, so a modded block entity near the
        // player reports CLOSE_PROTECTED rather than CUSTOM_PROTECTED.
        if (isClose(distanceSquared)) return BlockEntityBudgetDecision.CLOSE_PROTECTED;
        if (targeted) return BlockEntityBudgetDecision.TARGETED_PROTECTED;

        // "Chest" becomes "minecraft:chest"; a null or blank id becomes an empty string, which
        // fails the prefix test below.
        String normalizedType = normalizeType(typeId);
        // Both the class package and the namespace must be vanilla, so a modded class that uses a
        // minecraft: id is still CUSTOM_PROTECTED.
        if (!isVanillaClass(className) || !normalizedType.startsWith("minecraft:")) {
            return BlockEntityBudgetDecision.CUSTOM_PROTECTED;
        }
        if (PROTECTED_VANILLA_TYPES.contains(normalizedType) || !BUDGETABLE_VANILLA_TYPES.contains(normalizedType)) {
            return BlockEntityBudgetDecision.TYPE_PROTECTED;
        }
        if (isAnyLoaded(presence, HYBRID_BLOCK_ENTITY_RENDERER_MODS)) return BlockEntityBudgetDecision.COMPAT_PROTECTED;
        // Example: budget distance 64 with a shader stack gives 96, squared 9216. At 90 blocks
        // (8100) the result is RENDER; at 100 blocks (10000) it goes on to the pressure test.
        if (!farEnough(distanceSquared, effectiveConfig.blockEntityBudgetDistance(), shaderStack)) {
            return BlockEntityBudgetDecision.RENDER;
        }
        // Only reached for far, budgetable, unprotected entries; without pressure they render but
        // report NO_PRESSURE.
        if (!hasPressure(budget, profile)) return BlockEntityBudgetDecision.NO_PRESSURE;
        return BlockEntityBudgetDecision.CULL_BLOCK_ENTITY;
    }

    public BlockEntityBudgetDecision decideItemFrame(
        double distanceSquared,
        boolean glowing,
        boolean named,
        boolean containsMap,
        BlockEntityBudgetConfig config,
        RenderBudget budget,
        Profile profile,
        boolean shaderStack
    ) {
        // Passes a presence that reports every mod id as not loaded, so the fast item frame check
        // never protects.
        return decideItemFrame(distanceSquared, glowing, named, containsMap, config, budget, profile, shaderStack, modId -> false);
    }

    /**
     * Same chain as for block entities, with frame-specific protections in place of the targeted
     * and type checks.
     */
    public BlockEntityBudgetDecision decideItemFrame(
        double distanceSquared,
        boolean glowing,
        boolean named,
        boolean containsMap,
        BlockEntityBudgetConfig config,
        RenderBudget budget,
        Profile profile,
        boolean shaderStack,
        ModPresence presence
    ) {
        BlockEntityBudgetConfig effectiveConfig = config == null ? BlockEntityBudgetConfig.defaults() : config;
        if (!effectiveConfig.itemFrameBudgetEnabled()) return BlockEntityBudgetDecision.DISABLED;
        if (isClose(distanceSquared)) return BlockEntityBudgetDecision.CLOSE_PROTECTED;
        // Glowing or named frames are protected before the map check, so a named frame holding a
        // map reports IMPORTANT_ITEM_FRAME_PROTECTED.
        if (glowing || named) return BlockEntityBudgetDecision.IMPORTANT_ITEM_FRAME_PROTECTED;
        if (containsMap) return BlockEntityBudgetDecision.MAP_ITEM_FRAME_PROTECTED;
        if (isAnyLoaded(presence, FAST_ITEM_FRAME_RENDERER_MODS)) return BlockEntityBudgetDecision.COMPAT_PROTECTED;
        // Item frames reuse blockEntityBudgetDistance from the config, so one distance setting
        // drives both kinds.
        if (!farEnough(distanceSquared, effectiveConfig.blockEntityBudgetDistance(), shaderStack)) {
            return BlockEntityBudgetDecision.RENDER;
        }
        if (!hasPressure(budget, profile)) return BlockEntityBudgetDecision.NO_PRESSURE;
        return BlockEntityBudgetDecision.CULL_ITEM_FRAME;
    }

    /**
     * Inclusive: an entry at exactly 32 blocks (1024 squared) is still protected.
     */
    private static boolean isClose(double distanceSquared) {
        return distanceSquared <= square(CLOSE_PROTECTION_DISTANCE);
    }

    /**
     * Strictly greater: an entry at exactly the effective distance still renders.
     */
    private static boolean farEnough(double distanceSquared, int baseDistance, boolean shaderStack) {
        int effectiveDistance = baseDistance + (shaderStack ? SHADER_STACK_DISTANCE_BONUS : 0);
        return distanceSquared > square(effectiveDistance);
    }

    /**
     * A null profile counts as BALANCED. PERFORMANCE always counts as pressure, whatever the
     * budget says; otherwise a null budget means no pressure, and frame pressure must exceed 0.01.
     */
    private static boolean hasPressure(RenderBudget budget, Profile profile) {
        Profile effectiveProfile = profile == null ? Profile.BALANCED : profile;
        return effectiveProfile == Profile.PERFORMANCE || (budget != null && budget.framePressure() > 0.01D);
    }

    private static boolean isVanillaClass(String className) {
        return className != null && className.startsWith("net.minecraft.");
    }

    /**
     * Uses Locale.ROOT so lowercasing does not follow the default locale's casing rules. Ids that
     * already have a namespace are kept as they are.
     */
    private static String normalizeType(String typeId) {
        if (typeId == null || typeId.isBlank()) return "";
        String value = typeId.toLowerCase(Locale.ROOT);
        return value.indexOf(':') >= 0 ? value : "minecraft:" + value;
    }

    /**
     * Squares in double, so a large int distance cannot overflow.
     */
    private static double square(double value) {
        return value * value;
    }

    /**
     * A null presence counts as no mod loaded; the loop stops at the first id that is loaded.
     */
    private static boolean isAnyLoaded(ModPresence presence, Set<String> modIds) {
        if (presence == null) return false;
        for (String modId : modIds) {
            if (presence.isLoaded(modId)) return true;
        }
        return false;
    }
}
