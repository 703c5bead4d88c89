/*
 * Runs the client with the Sable mod and then without it, on the PERFORMANCE profile with governor
 * debug counters on. Chests and smoke particles are placed inside a Sable sub-level, and ordinary
 * chests outside it. Each run then compares the overlay's BE counter, the rendered list and the
 * particle counters. The keptAllParticles helper reads both of the overlay's particle lines.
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

/** Block entities and particles in a Sable sub-level are never culled (COMPAT_PROTECTED); without Sable nothing changes. */
class SableTest {
    private static final String CONFIG = "profile = \"PERFORMANCE\"\ngovernorDebugCounters = true\nquickSetupShown = true";

    @TempDir
    Path gameDir;

    @Test
    void thingsInASubLevelAreKept() throws Exception {
        NeoForgeRuns.prepareConfig(this.gameDir, CONFIG);
        HostResult sable = NeoForgeRuns.run("neoforge", this.gameDir, Set.of("sable"), "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 200", "sable particle smoke 40 30", "seconds 1", "overlay", "rendered");
        // counter returns two numbers parsed from the overlay's "BE" entry. Here both must be
        // above zero, while the run without Sable below must leave the second at zero.
        int[] blockEntities = NeoForgeRuns.counter(NeoForgeRuns.output(sable, "overlay", 0), "BE");
        assertTrue(blockEntities[0] > 0 && blockEntities[1] > 0, sable.log());
        // Exactly the 8 sub-level chests are rendered, while the 8 chests spawned outside at 200
        // are not. The regex only requires that some smoke particles appear in the breakdown,
        // whatever their count.
        assertTrue(NeoForgeRuns.lines(sable, "[rendered] ").get(0).matches("\\[rendered] mobs 0 itemframes 0 blockentities 8 particles \\d+ \\{SmokeParticle=\\d+}"),
                sable.log());
        assertTrue(keptAllParticles(sable), sable.log());

        Path withoutDir = this.gameDir.resolve("without");
        NeoForgeRuns.prepareConfig(withoutDir, CONFIG);
        // This overload takes no loader or mod set, so Sable is absent. The same commands run, but
        // the particles are spawned the ordinary way.
        HostResult without = NeoForgeRuns.run(withoutDir, "join", "sable blockentity chest 8 150",
                "spawn blockentity chest 8 150", "spawn particle smoke 40 30", "seconds 1", "overlay", "rendered");
        // The sable command reports that the mod is missing instead of placing anything.
        assertTrue(without.log().contains("[sable] sable is not present"), without.log());
        blockEntities = NeoForgeRuns.counter(NeoForgeRuns.output(without, "overlay", 0), "BE");
        assertTrue(blockEntities[0] > 0 && blockEntities[1] == 0, without.log());
        // Without Sable no chest is rendered, and keptAllParticles must be false, so at least one
        // particle counter moved.
        assertTrue(NeoForgeRuns.lines(without, "[rendered] ").get(0).contains("blockentities 0 ") && !keptAllParticles(without), without.log());
    }

    /** No particle culled by the governor and none taken by the GPU layer: all went to the game's own particle engine. */
    private static boolean keptAllParticles(HostResult result) {
        List<String> overlay = NeoForgeRuns.lines(result, "[overlay] ");
        // Both lines are matched exactly, so any nonzero value in either line makes the result
        // false.
        return overlay.contains("[overlay] Part 0/0") && overlay.contains("[overlay] GPU Cap 0 | Fallback 0");
    }
}
