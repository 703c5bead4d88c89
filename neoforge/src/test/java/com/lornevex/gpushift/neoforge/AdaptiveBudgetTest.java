package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_GPU;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * With Adaptive on, slow frames (500 close zombies, 40 us of CPU each) tighten the particle and entity budget,
 * fast frames relax it. The bottleneck detector is switched off in the GPU window, so the budget reacts to frame time alone.
 * The numbers of the other profiles are PerformanceControllerTest's.
 */
class AdaptiveBudgetTest {
    @TempDir
    Path gameDir;

    @Test
    void budgetTightensUnderLoadAndRelaxes() {
        // Three overlay samples: idle, after 3 s under 500 zombies, and after 3 s with them
        // cleared. The Bottleneck detector click switches it off before any sample is taken.
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                DOCK_GPU, "frames 1", "clickon Bottleneck detector", "frames 1", "key ESCAPE", "seconds 1", "frames 1", "overlay",
                "spawn mob zombie 500 20", "seconds 3", "overlay",
                "clear", "seconds 3", "overlay");
        List<String> idle = NeoForgeRuns.output(run, "overlay", 0);
        assertTrue(idle.contains("[overlay] Particles 65% | Entity 96m") && idle.contains("[overlay] Src BAL+STD"), idle.toString());
        List<String> loaded = NeoForgeRuns.output(run, "overlay", 1);
        // ADP in the source line marks the adaptive step: particles go from 65% to 45% and the
        // entity range from 96m to 80m.
        assertTrue(loaded.contains("[overlay] Particles 45% | Entity 80m") && loaded.contains("[overlay] Src BAL+ADP+STD"), loaded.toString());
        List<String> relaxed = NeoForgeRuns.output(run, "overlay", 2);
        // Back to the idle values and sources once frames are fast again.
        assertTrue(relaxed.contains("[overlay] Particles 65% | Entity 96m") && relaxed.contains("[overlay] Src BAL+STD"), relaxed.toString());
    }
}
