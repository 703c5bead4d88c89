/*
 * Tests the hysteresis in RenderBudgetController.shouldCullLivingEntity, which keeps state across
 * frames for the same identity object. A living entity is culled only after six consecutive frames
 * beyond the enter distance, and it stays culled until it comes within the exit distance. Each
 * frame counts once however often it is asked. Protected candidates, near entities, a calm budget
 * outside PERFORMANCE and disabled smart culling never cull, and a protected look clears a stored
 * cull.
 */
package com.lornevex.gpushift.core;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RenderBudgetControllerTest {
    private static final ConfigSnapshot CONFIG = ConfigSnapshot.defaults();
    // Cull distance 64: culling starts beyond 64 + 12 = 76 and ends within 64 - 12 = 52.
    private static final RenderBudget PRESSURE = new RenderBudget(0.65D, 64, false, 16.7D, 20.0D, 0.2D, "BAL+ADP+STD");
    /**
     * CALM matches PRESSURE except for a 10 ms frame, zero pressure and no ADP tag, so only
     * pressure separates the cases.
     */
    private static final RenderBudget CALM = new RenderBudget(0.65D, 64, false, 16.7D, 10.0D, 0.0D, "BAL+STD");
    /**
     * Squared, like every candidate distance, so this is 200 blocks.
     */
    private static final double FAR = 200.0D * 200.0D;

    /**
     * JUnit makes a new test instance per method, so cull state never carries over between tests.
     */
    private final RenderBudgetController controller = new RenderBudgetController();
    private final Object zombie = new Object();

    private boolean cull(double distance, long frame) {
        // Each call builds a new candidate around the same zombie object, and the tracked state
        // follows that object; the distance is squared first.
        return controller.shouldCullLivingEntity(new EntityRenderCandidate(zombie, distance * distance, false, false, false, false),
                CONFIG, PRESSURE, frame);
    }

    // How many frames from fromFrame on until the zombie is culled at this distance.
    private int framesUntilCulled(double distance, long fromFrame) {
        for (long frame = fromFrame; frame < fromFrame + 20L; frame++) {
            if (cull(distance, frame)) {
                // The count is 1-based, so a result of 6 means the sixth frame tried was the first
                // culled.
                return (int) (frame - fromFrame + 1L);
            }
        }
        return -1;
    }

    @Test
    void cullIsConfirmedAfterSixFarFramesAndHeldInsideTheBand() {
        // Frames 1 to 6 at 100 blocks confirm the cull on frame 6.
        assertEquals(6, framesUntilCulled(100.0D, 1L));
        assertTrue(cull(60.0D, 7L), "between exit and enter distance the cull holds");
        assertFalse(cull(50.0D, 8L), "within the exit distance it is shown again");
        assertFalse(cull(70.0D, 9L), "and not culled again before passing the enter distance");
        // After the entity was shown again, 80 blocks passes the enter distance of 76 and needs a
        // full six frames again.
        assertEquals(6, framesUntilCulled(80.0D, 10L));
    }

    @Test
    void farFramesMustBeConsecutive() {
        for (long frame = 1L; frame <= 5L; frame++) {
            assertFalse(cull(100.0D, frame));
            // The repeated call with the same frame number checks that one frame is counted once.
            assertFalse(cull(100.0D, frame), "a second look in the same frame does not count");
        }
        assertFalse(cull(100.0D, 7L), "a skipped frame restarts the count");
        // Frame 7 already counts as the first far frame, so frame 12 is the sixth and it comes on
        // the fifth call from 8.
        assertEquals(5, framesUntilCulled(100.0D, 8L));
    }

    @Test
    void protectedEntitiesAreNeverCulled() {
        EntityRenderCandidate[] kept = {
                new EntityRenderCandidate("player", FAR, true, false, false, false),
                new EntityRenderCandidate("glowing", FAR, false, true, false, false),
                new EntityRenderCandidate("named", FAR, false, false, true, false),
                new EntityRenderCandidate("important", FAR, false, false, false, true),
                new EntityRenderCandidate("preview", FAR, false, false, false, false, true)};
        EntityRenderCandidate plain = new EntityRenderCandidate("plain", FAR, false, false, false, false);
        for (long frame = 1L; frame <= 10L; frame++) {
            for (EntityRenderCandidate candidate : kept) {
                assertFalse(controller.shouldCullLivingEntity(candidate, CONFIG, PRESSURE, frame), candidate.identity().toString());
            }
            assertFalse(cull(30.0D, frame), "close");
            assertFalse(controller.shouldCullLivingEntity(plain, CONFIG, CALM, frame), "no pressure");
            // At 200 blocks under full pressure, turning smart entity culling off still keeps the
            // entity drawn.
            assertFalse(controller.shouldCullLivingEntity(plain, CONFIG.withSmartEntityCulling(false), PRESSURE, frame));
        }
        ConfigSnapshot performance = CONFIG.withProfile(Profile.PERFORMANCE);
        for (long frame = 1L; frame <= 5L; frame++) {
            // Five frames whose results are ignored build up the far count, so frame 6 is the
            // sixth.
            controller.shouldCullLivingEntity(plain, performance, CALM, frame);
        }
        assertTrue(controller.shouldCullLivingEntity(plain, performance, CALM, 6L), "PERFORMANCE culls without pressure");

        // The zombie was only ever close before this, so from frame 20 it is culled on frame 25.
        assertEquals(6, framesUntilCulled(100.0D, 20L));
        EntityRenderCandidate named = new EntityRenderCandidate(zombie, 100.0D * 100.0D, false, false, true, false);
        assertFalse(controller.shouldCullLivingEntity(named, CONFIG, PRESSURE, 26L), "naming a culled mob shows it");
        // The named look at frame 26 cleared the stored cull, so at frame 27 the zombie is shown
        // and the six-frame count starts over.
        assertFalse(cull(100.0D, 27L), "and drops its cull decision");
    }
}
