package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_GPU;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Issue 4 job 7: with Adaptive on, slow frames (500 close zombies, 40 us of CPU each) tighten the particle and entity budget,
 * fast frames relax it, and the numbers follow the profile. The bottleneck detector is switched off in the GPU window, so the
 * budget reacts to frame time alone.
 */
class AdaptiveBudgetTest {
    @TempDir
    Path gameDir;

    @Test
    void budgetTightensUnderLoadAndRelaxes() {
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                DOCK_GPU, "frames 1", "clickon Bottleneck detector", "frames 1", "key ESCAPE", "seconds 1", "frames 1", "overlay",
                "spawn mob zombie 500 20", "seconds 3", "overlay",
                "clear", "seconds 3", "overlay",
                "key F9", "seconds 0.2", "frames 1", "clickon Performance", "frames 1", "key ESCAPE",
                "spawn mob zombie 500 20", "seconds 3", "overlay");
        List<String> idle = NeoForgeRuns.output(run, "overlay", 0);
        assertTrue(idle.contains("[overlay] Particles 65% | Entity 96m") && idle.contains("[overlay] Src BAL+STD"), idle.toString());
        List<String> loaded = NeoForgeRuns.output(run, "overlay", 1);
        assertTrue(loaded.contains("[overlay] Particles 45% | Entity 80m") && loaded.contains("[overlay] Src BAL+ADP+STD"), loaded.toString());
        List<String> relaxed = NeoForgeRuns.output(run, "overlay", 2);
        assertTrue(relaxed.contains("[overlay] Particles 65% | Entity 96m") && relaxed.contains("[overlay] Src BAL+STD"), relaxed.toString());
        List<String> performance = NeoForgeRuns.output(run, "overlay", 3);
        assertTrue(performance.contains("[overlay] Particles 25% | Entity 56m") && performance.contains("[overlay] Src PRF+ADP+STD"),
                performance.toString());
    }
}
