package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * The adaptive budget follows the frame time of a world whose frame cost follows its content, and the overlay
 * shows it. The 600 mobs stand 40 blocks away, inside every entity range, so the load stays. The numbers of the other profiles
 * are PerformanceControllerTest's.
 */
class FabricAdaptiveBudgetTest {
    @TempDir
    Path gameDir;

    @Test
    void budgetTightensUnderLoadAndRelaxesWhenTheLoadGoes() {
        // The overlay is read three times: after 3 s with no load, after 250 frames with 600 mobs,
        // and 4 s after they are cleared.
        HostResult result = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "seconds 3", "overlay",
                "spawn mob zombie 600 40", "frames 250", "overlay", "clear", "seconds 4", "overlay");
        List<String> overlays = FabricRuns.outputs(result, "overlay");
        // Defaults: BALANCED target 16.7 ms, 65% particles and 96 m, with no adaptive shrink yet.
        assertTrue(overlays.get(0).contains("[overlay] Budget 16.7/") && overlays.get(0).contains("[overlay] Particles 65% | Entity 96m"), result.log());
        assertFalse(overlays.get(0).contains("+ADP"), result.log());
        // CPU-bound load shrinks only the entity range, 96 to 80 m, as in the CPU_BOUND case of
        // PerformanceControllerTest.
        assertTrue(overlays.get(1).contains("[overlay] Src BAL+ADP+STD+CPU") && overlays.get(1).contains("| Entity 80m"), result.log());
        assertTrue(!overlays.get(2).contains("+ADP") && overlays.get(2).contains("[overlay] Particles 65% | Entity 96m"), result.log());
    }
}
