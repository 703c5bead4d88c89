package com.lornevex.gpushift.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Mobs past the start distance (32) are captured in one batch (villagers at 10 blocks are not), skipped by vanilla and drawn instanced. */
class GpuMobsTest {
    @TempDir
    Path gameDir;

    @Test
    void capturesFarMobsAndDrawsThemInstanced() throws Exception {
        NeoForgeRuns.prepareConfig(this.gameDir, NeoForgeRuns.STEADY);
        // The cows at 40 blocks are past the 32 start distance. The villagers at 10 are not.
        HostResult result = NeoForgeRuns.run(this.gameDir, "join", "spawn mob cow 4 40", "spawn mob villager 4 10", "frames 10",
                "rendered", "overlay", "lit");
        // Only the four villagers stay in vanilla's mob count.
        assertTrue(NeoForgeRuns.lines(result, "[rendered]").get(0).startsWith("[rendered] mobs 4 "), result.log());
        // All four cows are captured.
        assertEquals(List.of("[overlay] GPU Mob ON 4 | Cap 32"), NeoForgeRuns.lines(result, "[overlay] GPU Mob"));
        // The four cows go out in a single batch and a single draw call.
        assertEquals(List.of("[overlay] Mob fallback 48 | Batch 1 | Draw 1"), NeoForgeRuns.lines(result, "[overlay] Mob "));
        // The cows ahead are drawn lit on the cleared black window.
        assertTrue(NeoForgeRuns.lines(result, "[lit]").get(0).matches("\\[lit] [1-9]\\d* pixels, first .*"), result.log());
    }
}
