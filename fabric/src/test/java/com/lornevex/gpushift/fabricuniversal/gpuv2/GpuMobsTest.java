package com.lornevex.gpushift.fabricuniversal.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Mobs past the start distance (32) are captured in one batch, skipped by vanilla and drawn instanced. */
class GpuMobsTest {
    @TempDir
    Path gameDir;

    @Test
    void capturesFarMobsAndDrawsThemInstanced() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, FabricRuns.STEADY);
        // Only the cows past the start distance are captured. The near pigs stay with vanilla,
        // hence mobs=4 in the rendered line.
        HostResult result = FabricRuns.run(this.gameDir, "join", "spawn mob cow 4 40", "spawn mob pig 4 10", "frames 10",
                "rendered", "overlay", "lit");
        // An exact list, so there must also be just one rendered line.
        assertEquals(List.of("[rendered] {mobs=4} live particles 0"), FabricRuns.lines(result, "[rendered]"), result.log());
        assertEquals(List.of("[overlay] GPU Mob ON 4 | Cap 32"), FabricRuns.lines(result, "[overlay] GPU Mob"));
        // One batch and one instanced draw hold all the captured cows.
        assertEquals(List.of("[overlay] Mob fallback 48 | Batch 1 | Draw 1"), FabricRuns.lines(result, "[overlay] Mob "));
        // The cows ahead are drawn lit on the cleared black window.
        assertTrue(FabricRuns.lines(result, "[lit]").get(0).matches("\\[lit] [1-9]\\d* pixels, first .*"), result.log());
    }
}
