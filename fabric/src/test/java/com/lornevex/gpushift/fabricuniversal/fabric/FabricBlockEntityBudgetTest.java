package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Through BlockEntityRenderDispatcher.render and EntityRenderDispatcher.shouldRender, far budgeted block entities and
 * item frames are culled (PERFORMANCE counts as pressure; budget distance 96); close, targeted, protected-type, glowing, named and
 * map-holding ones are drawn; the overlay counts them.
 */
class FabricBlockEntityBudgetTest {
    @TempDir
    Path gameDir;

    @Test
    void farBlockEntitiesAndItemFramesAreCulledAndProtectedOnesDrawn() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, "{\"quickSetupShown\": true, \"profile\": \"PERFORMANCE\"}");
        // Count then distance: 40 chests at 120 with the first targeted, 10 close chests, 10
        // beacons, 40 plain far item frames, 10 each glowing, named and map-holding, and 10 close.
        HostResult result = FabricRuns.run(this.gameDir, "join", "seconds 0.3", "frames 1",
                "spawn blockentity chest 40 120", "target 0", "spawn blockentity chest 10 20", "spawn blockentity beacon 10 120",
                "spawn itemframe 40 120", "spawn itemframe 10 120 glowing", "spawn itemframe 10 120 named", "spawn itemframe 10 120 map",
                "spawn itemframe 10 20", "frames 5", "rendered", "overlay");
        String rendered = FabricRuns.outputs(result, "rendered").get(0);
        // 1 targeted chest + 10 close chests + 10 beacons = 21; the other 39 far chests are
        // culled.
        assertEquals(21, FabricRuns.rendered(rendered, "blockentity"), rendered);
        // 10 glowing + 10 named + 10 map + 10 close = 40; the 40 plain far frames are culled.
        assertEquals(40, FabricRuns.rendered(rendered, "itemframes"), rendered);
        int[] counts = FabricRuns.budgetCounts(result);
        // Each of the four budget counters must have counted something.
        assertTrue(counts[0] > 0 && counts[1] > 0 && counts[2] > 0 && counts[3] > 0, result.log());
    }
}
