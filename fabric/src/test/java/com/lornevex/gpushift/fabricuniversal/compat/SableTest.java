/*
 * Runs the host once with the sable mod and once without it. Each run places chests and smoke
 * particles inside a Sable sub-level and more chests outside it. The test then compares the
 * governor's budget counts, the first rendered line and two overlay lines.
 */
package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Block entities and particles in a Sable sub-level are never culled (COMPAT_PROTECTED); without Sable nothing changes. */
class SableTest {
    /**
     * The PERFORMANCE profile is chosen and the governor debug counters are turned on, so that
     * budgetCounts has values to read.
     */
    private static final String CONFIG = "{\"profile\": \"PERFORMANCE\", \"governorDebugCounters\": true, \"quickSetupShown\": true}";

    @TempDir
    Path gameDir;

    @Test
    void thingsInASubLevelAreKept() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, CONFIG);
        // With sable loaded, smoke is spawned only inside the sub-level, and eight chests are
        // placed both inside and outside it.
        HostResult sable = FabricRuns.run(this.gameDir, Set.of("sable"), "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 200", "sable particle smoke 40 30", "seconds 1", "overlay", "rendered");
        int[] counts = FabricRuns.budgetCounts(sable);
        // With sable present the first two budget counts are both nonzero.
        assertTrue(counts[0] > 0 && counts[1] > 0, sable.log());
        // Exactly eight block entities are drawn, which matches the sub-level chests, since the
        // second run shows that chests outside are culled. Smoke is drawn with any count.
        assertTrue(FabricRuns.lines(sable, "[rendered] ").get(0).matches("\\[rendered] \\{blockentity=8, SmokeParticle=\\d+} live particles \\d+"), sable.log());
        assertTrue(keptAllParticles(sable), sable.log());

        // The second run, in its own subdirectory, loads no optional mods, so the sable commands
        // report that sable is not present.
        Path withoutDir = this.gameDir.resolve("without");
        FabricRuns.prepareConfig(withoutDir, CONFIG);
        // Here the smoke is spawned with the plain spawn command, outside any sub-level.
        HostResult without = FabricRuns.run(withoutDir, "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 150", "spawn particle smoke 40 30", "seconds 1", "overlay", "rendered");
        assertTrue(without.log().contains("[sable] sable is not present"), without.log());
        counts = FabricRuns.budgetCounts(without);
        // Without sable the second count stays zero while the first is still nonzero.
        assertTrue(counts[0] > 0 && counts[1] == 0, without.log());
        // No block entity is drawn, and at least one of the two particle overlay lines shows a
        // nonzero count.
        assertTrue(!FabricRuns.lines(without, "[rendered] ").get(0).contains("blockentity") && !keptAllParticles(without), without.log());
    }

    /** No particle culled by the governor and none taken by the GPU layer: all went to the game's own particle engine. */
    private static boolean keptAllParticles(HostResult result) {
        List<String> overlay = FabricRuns.lines(result, "[overlay] ");
        // Both lines must read zero: Part 0/0 for the governor's particle counts and GPU Cap 0 |
        // Fallback 0 for the GPU layer.
        return overlay.contains("[overlay] Part 0/0") && overlay.contains("[overlay] GPU Cap 0 | Fallback 0");
    }
}
