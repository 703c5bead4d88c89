/*
 * Finds particle classes that budgeting must not cull and gives their protected category. Classes
 * from the rain mod's package become WEATHER and are checked first, and block-like classes become
 * CRITICAL; any non-null result is what shouldBypassBudget counts as a bypass. Both checks walk
 * the superclass chain, and a package match counts only if that mod id reports as loaded.
 */
package com.lornevex.gpushift.core;

import java.util.Locale;

public final class ParticleCompat {
    private static final String PRETTY_RAIN_MOD_ID = "particlerain";
    private static final String PRETTY_RAIN_PARTICLE_PACKAGE = "com.leclowndu93150.particlerain.particle.";
    private static final String FANCY_BLOCK_PARTICLES_MOD_ID = "fbp";
    private static final String FANCY_BLOCK_PARTICLES_PACKAGE = "hantonik.fbp.";

    private ParticleCompat() {
    }

    public static boolean shouldBypassBudget(Class<?> particleClass, ModPresence presence) {
        return protectedCategory(particleClass, presence) != null;
    }

    public static ParticleCategory protectedCategory(Class<?> particleClass, ModPresence presence) {
        if (isPrettyRainParticle(particleClass, presence)) {
            return ParticleCategory.WEATHER;
        }

        if (isBlockLikeParticle(particleClass, presence)) {
            return ParticleCategory.CRITICAL;
        }

        return null;
    }

    private static boolean isPrettyRainParticle(Class<?> particleClass, ModPresence presence) {
        if (particleClass == null) {
            return false;
        }

        for (Class<?> current = particleClass; current != null && current != Object.class; current = current.getSuperclass()) {
            // The first class in the chain inside this package decides the result, so with the mod
            // absent the method returns false without checking further ancestors.
            if (current.getName().startsWith(PRETTY_RAIN_PARTICLE_PACKAGE)) {
                return presence != null && presence.isLoaded(PRETTY_RAIN_MOD_ID);
            }
        }

        return false;
    }

    private static boolean isBlockLikeParticle(Class<?> particleClass, ModPresence presence) {
        if (particleClass == null) {
            return false;
        }

        for (Class<?> current = particleClass; current != null && current != Object.class; current = current.getSuperclass()) {
            String className = current.getName();
            // A package match ends the walk in the same way, so a class there with the mod absent
            // is never block-like, even if its name has a token.
            if (className.startsWith(FANCY_BLOCK_PARTICLES_PACKAGE)) {
                return presence != null && presence.isLoaded(FANCY_BLOCK_PARTICLES_MOD_ID);
            }

            String simpleName = current.getSimpleName().toLowerCase(Locale.ROOT);
            String normalizedName = className.toLowerCase(Locale.ROOT);
            // Tokens are tested against both the lowercased simple name and the full name, so a
            // package segment can match too; for example, a class named TerrainParticle contains
            // 'terrainparticle'.
            if (containsBlockLikeToken(simpleName) || containsBlockLikeToken(normalizedName)) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsBlockLikeToken(String name) {
        return name.contains("terrainparticle")
                || name.contains("blockparticle")
                || name.contains("blockdust")
                || name.contains("blockstate")
                || name.contains("blockbreak")
                || name.contains("fancyblock");
    }
}
