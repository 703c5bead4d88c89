package com.lornevex.gpushift.core;

/**
 * Decides which entities are kept on vanilla's direct render path.
 */
public final class EntityPreviewProtection {
    private static final String EASY_VILLAGERS_ENTITY_PREFIX = "de.maxhenkel.easyvillagers.entity.";
    private static final String ALEX_MOBS_ENTITY_PREFIX = "com.github.alexthe666.alexsmobs.entity.";

    private EntityPreviewProtection() {
    }

    /**
     * Returns true to keep the entity on the direct path. A non-positive id, a different level, or
     * an entity not registered in the client level counts as a preview.
     */
    public static boolean shouldProtect(String entityClassName,
                                        boolean screenOpen,
                                        int entityId,
                                        boolean sameClientLevel,
                                        boolean registeredInClientLevel,
                                        int tickCount) {
        if (entityId <= 0 || !sameClientLevel || !registeredInClientLevel) {
            return true;
        }
        // Freshly created entities while a screen is open are treated as previews.
        if (screenOpen && tickCount <= 1) {
            return true;
        }
        // Past the checks above, a missing class name is never protected.
        if (entityClassName == null || entityClassName.isEmpty()) {
            return false;
        }

        if (entityClassName.startsWith(EASY_VILLAGERS_ENTITY_PREFIX)) {
            // All Easy Villagers entities stay on the direct path.
            return true;
        }

        // Alex's Mobs entities are only protected while a screen is open.
        return screenOpen && entityClassName.startsWith(ALEX_MOBS_ENTITY_PREFIX);
    }
}
