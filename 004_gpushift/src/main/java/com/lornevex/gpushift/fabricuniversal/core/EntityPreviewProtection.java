package com.lornevex.gpushift.fabricuniversal.core;

public final class EntityPreviewProtection {
    private static final String EASY_VILLAGERS_ENTITY_PREFIX = "de.maxhenkel.easyvillagers.entity.";
    private static final String ALEX_MOBS_ENTITY_PREFIX = "com.github.alexthe666.alexsmobs.entity.";

    private EntityPreviewProtection() {
    }

    /**
     * The checks run in order and the first match decides. Only the prefix checks look at the
     * class name.
     */
    public static boolean shouldProtect(
            String entityClassName,
            boolean guiPreviewOpen,
            int clientEntityId,
            boolean sameClientLevel,
            boolean registeredInClientLevel,
            int entityAge
    ) {
        if (clientEntityId <= 0 || !sameClientLevel || !registeredInClientLevel) {
            // Entities without a positive ID or outside the client level are always protected.
            return true;
        }

        // While a preview screen is open, entities of age 0 or 1 are protected whatever their
        // class.
        if (guiPreviewOpen && entityAge <= 1) {
            return true;
        }

        // With no class name, an entity that passed the checks above is not protected.
        if (entityClassName == null || entityClassName.isEmpty()) {
            return false;
        }

        // Easy Villagers entities are always protected.
        if (entityClassName.startsWith(EASY_VILLAGERS_ENTITY_PREFIX)) {
            return true;
        }

        // Alex's Mobs entities are protected only while a preview screen is open.
        return guiPreviewOpen && entityClassName.startsWith(ALEX_MOBS_ENTITY_PREFIX);
    }
}
