package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Job 5 of issue 9: while a Simulated contraption group renders, the block-entity and item-frame cull hooks keep everything. */
class FabricContraptionTest {
    @TempDir
    Path gameDir;

    @Test
    void contraptionContentsAreKeptWhileTheSameThingsOutsideAreCulled() throws Exception {
        HostResult result = FabricRuns.runWithConfig(this.gameDir, "{\"quickSetupShown\": true, \"profile\": \"PERFORMANCE\"}",
                "mods simulated", "join", "seconds 0.3", "frames 1", "spawn blockentity chest 20 120", "spawn itemframe 20 120", "frames 3", "rendered",
                "contraption 20 120", "frames 3", "rendered");
        List<String> rendered = FabricRuns.outputs(result, "rendered");
        assertEquals(0, FabricRuns.rendered(rendered.get(0), "blockentity"), result.log());
        assertEquals(0, FabricRuns.rendered(rendered.get(0), "itemframes"), result.log());
        assertEquals(20, FabricRuns.rendered(rendered.get(1), "blockentity"), result.log());
        assertEquals(20, FabricRuns.rendered(rendered.get(1), "itemframes"), result.log());
    }
}
