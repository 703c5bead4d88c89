package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Job 3 of issue 11: block entities and particles in a Sable sub-level are never culled (COMPAT_PROTECTED); without Sable nothing changes. */
class SableTest {
    private static final String CONFIG = "{\"profile\": \"PERFORMANCE\", \"governorDebugCounters\": true, \"quickSetupShown\": true}";

    @TempDir
    Path gameDir;

    @Test
    void thingsInASubLevelAreKept() throws Exception {
        HostResult sable = CompatRuns.run(this.gameDir, CONFIG, Set.of("sable"), "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 200", "sable particle smoke 40 30", "seconds 1", "overlay", "rendered");
        int[] counts = CompatRuns.budgetCounts(sable);
        assertTrue(counts[0] > 0 && counts[1] > 0, sable.log());
        assertTrue(CompatRuns.lines(sable, "[rendered] ").get(0).matches("\\{blockentity=8, SmokeParticle=\\d+} live particles \\d+"), sable.log());
        assertTrue(keptAllParticles(sable), sable.log());

        HostResult without = CompatRuns.run(this.gameDir.resolve("without"), CONFIG, Set.of(), "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 150", "spawn particle smoke 40 30", "seconds 1", "overlay", "rendered");
        assertTrue(without.log().contains("[sable] sable is not present"), without.log());
        counts = CompatRuns.budgetCounts(without);
        assertTrue(counts[0] > 0 && counts[1] == 0, without.log());
        assertTrue(!CompatRuns.lines(without, "[rendered] ").get(0).contains("blockentity") && !keptAllParticles(without), without.log());
    }

    /** No particle culled by the governor and none taken by the GPU layer: all went to the game's own particle engine. */
    private static boolean keptAllParticles(HostResult result) {
        List<String> overlay = CompatRuns.lines(result, "[overlay] ");
        return overlay.contains("Part 0/0") && overlay.contains("GPU Cap 0 | Fallback 0");
    }
}
