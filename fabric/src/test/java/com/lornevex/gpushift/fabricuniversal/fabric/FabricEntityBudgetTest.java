package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Through EntityRenderDispatcher.shouldRender, far living entities are skipped; players, named, glowing, riders, their
 * vehicles and close ones are kept; and the hysteresis holds a decision. PERFORMANCE without adaptive mode: range 72, enter 84, exit 60.
 */
class FabricEntityBudgetTest {
    @TempDir
    Path gameDir;

    @Test
    void farEntitiesAreSkippedProtectedOnesKeptAndDecisionsHeld() throws Exception {
        FabricRuns.prepareConfig(this.gameDir,
                "{\"quickSetupShown\": true, \"profile\": \"PERFORMANCE\", \"adaptiveMode\": false, \"governorDebugCounters\": true}");
        // Count then distance: plain zombies at 150 blocks lie beyond every range, while the
        // player, named, glowing and passenger groups there and the 10 at 20 blocks are to be
        // drawn.
        HostResult result = FabricRuns.run(this.gameDir, "join", "seconds 0.3", "frames 1",
                "spawn mob zombie 50 150", "spawn mob player 10 150", "spawn mob zombie 10 150 named", "spawn mob zombie 10 150 glowing",
                "spawn mob zombie 10 150 passenger", "spawn mob zombie 10 20", "frames 10", "rendered", "overlay",
                // 20 mobs at 70 blocks: inside the enter distance, so drawn.
                "spawn mob zombie 20 70", "frames 10", "rendered",
                // Rising 50 blocks puts them at 86 (culled); coming down to 72.8, between exit and enter, they stay culled.
                "move 0 50", "frames 10", "rendered", "move 0 -30", "frames 10", "rendered");
        List<String> rendered = FabricRuns.outputs(result, "rendered");
        assertEquals(60, FabricRuns.rendered(rendered.get(0), "mobs"), result.log());
        // The Ent line must show two nonzero counts.
        assertTrue(FabricRuns.outputs(result, "overlay").get(0).matches("(?s).*\\[overlay] Ent [1-9]\\d*/[1-9]\\d*\n.*"), result.log());
        // The 20 new mobs at 70 blocks are inside the enter distance of 84, so 60 becomes 80.
        assertEquals(80, FabricRuns.rendered(rendered.get(1), "mobs"), result.log());
        assertEquals(60, FabricRuns.rendered(rendered.get(2), "mobs"), result.log());
        // At 72.8 blocks, above the exit distance of 60, the cull holds and the count stays 60.
        assertEquals(60, FabricRuns.rendered(rendered.get(3), "mobs"), result.log());
    }
}
