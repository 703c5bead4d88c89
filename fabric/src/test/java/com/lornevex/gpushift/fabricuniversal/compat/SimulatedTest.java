/*
 * Loads the simulated mod, spawns eight chests and eight item frames, adds a contraption, steps
 * three frames, then checks the mixin log line, what was drawn and the budget counts.
 */
package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Nothing drawn in a Simulated sub-level group is culled; the same things outside it are,
 * frame after frame.
 */
class SimulatedTest {
    @TempDir
    Path gameDir;

    @Test
    void theGroupIsKeptAndCullingResumesAfterIt() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, "{\"profile\": \"PERFORMANCE\", \"quickSetupShown\": true}");
        HostResult result = FabricRuns.run(this.gameDir, Set.of("simulated"),
                "join", "spawn blockentity chest 8 150", "spawn itemframe 8 150", "contraption 8 150", "frames 3", "overlay", "rendered");
        // The mixin must be logged as applied to the Simulated group renderer class, named in
        // full.
        assertTrue(result.log().contains("SimulatedSubLevelGroupRendererMixin applied to dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer"));
        // Eight block entities and eight item frames are drawn in total.
        assertTrue(result.log().contains("[rendered] {blockentity=8, itemframes=8}"), result.log());
        int[] counts = FabricRuns.budgetCounts(result);
        // Over three frames the first and third counts reach at least 16 while the second and
        // fourth stay zero, so the outside things are culled on more than one frame and nothing is
        // counted as protected.
        assertTrue(counts[0] >= 16 && counts[1] == 0 && counts[2] >= 16 && counts[3] == 0, result.log());
    }
}
