package com.lornevex.gpushift.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Issue 7 job 1: the Forge start, the config written with defaults, desktop changes saved by the Forge settings and read back. */
class ForgeStartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsWritesDefaultsAndKeepsDesktopChanges() throws Exception {
        HostResult first = ForgeRuns.run(this.gameDir, "frames 2", "quit");
        String log = first.log();
        int client = log.indexOf("GpuShift Forge client ready with Standalone compatibility mode.");
        assertTrue(client >= 0 && log.indexOf("GpuShift Forge loader initialized.") > client, log);
        assertTrue(log.matches("(?s).*\\[mixin audit\\] (\\d+) of \\1 mixins applied from 2 configs.*"), log);
        assertFalse(log.contains("GPU Particle Layer V2 beta armed"), log);
        Config defaults = ForgeRuns.config(this.gameDir);
        assertEquals(24, defaults.size());
        assertEquals("BALANCED", defaults.get("profile"));
        assertEquals(8192, defaults.<Integer>get("gpuParticleMaxInstances"));

        ForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                "clickon Performance", "frames 1", ForgeRuns.DOCK_GPU, "frames 1", "clickon +", "frames 1");
        Config changed = ForgeRuns.config(this.gameDir);
        assertEquals("PERFORMANCE", changed.get("profile"));
        assertEquals(9216, changed.<Integer>get("gpuParticleMaxInstances"));

        HostResult third = ForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "overlay");
        assertTrue(ForgeRuns.output(third, "overlay", 0).containsAll(List.of("[overlay] Profile PERFORMANCE",
                "[overlay] GPU Part SAFE 0/9216")), third.log());
    }
}
