/*
 * Checks how ParticleGovernor sorts particle classes into WEATHER, CRITICAL and COSMETIC, and how
 * its cull decision depends on that category, the budget fraction and the enabled flag. The culled
 * helper gives one governor instance 40 identical requests and counts the culls. A test only
 * passes if the governor keeps state between calls and spreads the culls over that stream. Each
 * test builds its own governor, so that state never carries from one test to another.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ParticleGovernorTest {
    private static final ConfigSnapshot CONFIG = ConfigSnapshot.defaults();
    /**
     * Shared over-budget case with a 0.25 fraction, used by both tests with the default config.
     */
    private static final RenderBudget QUARTER = new RenderBudget(0.25D, 96, false);

    /**
     * DropletParticle extends this class and is expected to come out as WEATHER too, so the
     * category check must follow the superclass.
     */
    static class RainSplashParticle {}

    static class DropletParticle extends RainSplashParticle {}

    static class TerrainParticle {}

    static class FlameParticle {}

    // How many of 40 particles of this class are culled.
    private static int culled(ParticleGovernor governor, Class<?> type, ConfigSnapshot config, RenderBudget budget) {
        int culled = 0;
        for (int i = 0; i < 40; i++) {
            // The lambda answers false for every mod id it is given, so all 40 calls see the same
            // inputs.
            culled += governor.shouldCullParticle(type, config, budget, modId -> false) ? 1 : 0;
        }
        return culled;
    }

    @Test
    void weatherAndCriticalParticlesAreKeptWhileOthersAreCulledOverBudget() {
        ParticleGovernor governor = new ParticleGovernor();
        assertEquals(ParticleCategory.WEATHER, governor.categoryFor(RainSplashParticle.class, null));
        assertEquals(ParticleCategory.WEATHER, governor.categoryFor(DropletParticle.class, null));
        assertEquals(ParticleCategory.CRITICAL, governor.categoryFor(TerrainParticle.class, null));
        assertEquals(ParticleCategory.COSMETIC, governor.categoryFor(FlameParticle.class, null));
        assertEquals(0, culled(governor, RainSplashParticle.class, CONFIG, QUARTER));
        assertEquals(0, culled(governor, DropletParticle.class, CONFIG, QUARTER));
        assertEquals(0, culled(governor, TerrainParticle.class, CONFIG, QUARTER));
        // With a 0.25 fraction, 40 × 0.25 = 10 requests are kept, so 40 − 10 = 30 are culled.
        assertEquals(30, culled(governor, FlameParticle.class, CONFIG, QUARTER), "a 25% budget keeps one in four");

        // Without category budgets, one shared gate for every particle: with no budget left, weather and critical ones go too.
        ParticleCategoryBudgetController budgets = new ParticleCategoryBudgetController();
        assertTrue(budgets.shouldCullParticle(false, ParticleCategory.WEATHER, 0.0D));
        assertTrue(budgets.shouldCullParticle(false, ParticleCategory.CRITICAL, 0.0D));
        assertTrue(budgets.shouldCullParticle(false, ParticleCategory.COSMETIC, 0.0D));
    }

    @Test
    void nothingIsCulledWhenDisabledOrWithinBudget() {
        ParticleGovernor governor = new ParticleGovernor();
        // A full 1.0 budget and a disabled config must each keep all 40, even for a COSMETIC
        // class.
        assertEquals(0, culled(governor, FlameParticle.class, CONFIG, new RenderBudget(1.0D, 96, false)));
        assertEquals(0, culled(governor, FlameParticle.class, CONFIG.withEnabled(false), QUARTER));
    }
}
