/*
 * Runs the client with the Simulated mod on the PERFORMANCE profile. It places eight chests and
 * eight item frames at a distance of 150, plus a contraption at the same spot, then renders three
 * frames. The test checks that the mixin was applied, that only the group's objects were drawn and
 * that the overlay's BE and Frame counters show the outside objects culled.
 */
package com.lornevex.gpushift.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;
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
        // Here each config line is passed as its own argument instead of as one joined string.
        NeoForgeRuns.prepareConfig(this.gameDir, "profile = \"PERFORMANCE\"", "quickSetupShown = true");
        HostResult result = NeoForgeRuns.run("neoforge", this.gameDir, Set.of("simulated"),
                "join", "spawn blockentity chest 8 150", "spawn itemframe 8 150", "contraption 8 150", "frames 3", "overlay", "rendered");
        assertTrue(result.log().contains("SimulatedSubLevelGroupRendererMixin applied to dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer"));
        // Only 8 item frames and 8 block entities are drawn, even though twice that many exist
        // near the contraption.
        assertTrue(result.log().contains("[rendered] mobs 0 itemframes 8 blockentities 8 "), result.log());
        List<String> overlay = NeoForgeRuns.output(result, "overlay", 0);
        int[] blockEntities = NeoForgeRuns.counter(overlay, "BE");
        int[] itemFrames = NeoForgeRuns.counter(overlay, "Frame");
        // With eight outside objects of each kind, a first value of at least 16 needs counts from
        // more than one of the three frames. That is how the test checks that culling continues
        // after the group; the second value of each counter must stay zero.
        assertTrue(blockEntities[0] >= 16 && blockEntities[1] == 0 && itemFrames[0] >= 16 && itemFrames[1] == 0, result.log());
    }
}
