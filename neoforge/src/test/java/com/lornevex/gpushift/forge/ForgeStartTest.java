/*
 * Runs the Forge start three times on one temporary game directory, so the config written by one
 * run is read by the next. The first run only starts and quits, then checks log order, that every
 * mixin applied, that V2 was not armed, and the 24 default keys. The second run clicks Performance
 * and the GPU dock's plus button. The third run checks that the overlay shows those saved values.
 */
package com.lornevex.gpushift.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** The Forge start, the config written with defaults, desktop changes saved by the Forge settings and read back. */
class ForgeStartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsWritesDefaultsAndKeepsDesktopChanges() throws Exception {
        HostResult first = NeoForgeRuns.run("forge", this.gameDir, Set.of(), "frames 2", "quit");
        String log = first.log();
        int client = log.indexOf("GpuShift Forge client ready with Standalone compatibility mode.");
        // The client-ready line must come before the loader-initialized line in the log.
        assertTrue(client >= 0 && log.indexOf("GpuShift Forge loader initialized.") > client, log);
        // The backreference \1 requires the applied count to equal the total count.
        assertTrue(log.matches("(?s).*\\[mixin audit\\] (\\d+) of \\1 mixins applied from 2 configs.*"), log);
        assertFalse(log.contains("GPU Particle Layer V2 beta armed"), log);
        Config defaults = NeoForgeRuns.config(this.gameDir);
        assertEquals(24, defaults.size());
        assertEquals("BALANCED", defaults.get("profile"));
        assertEquals(8192, defaults.<Integer>get("gpuParticleMaxInstances"));

        NeoForgeRuns.run("forge", this.gameDir, Set.of(), "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                "clickon Performance", "frames 1", NeoForgeRuns.DOCK_GPU, "frames 1", "clickon +", "frames 1");
        Config changed = NeoForgeRuns.config(this.gameDir);
        assertEquals("PERFORMANCE", changed.get("profile"));
        // One click on + raises the particle cap from 8192 to 9216, a step of 1024.
        assertEquals(9216, changed.<Integer>get("gpuParticleMaxInstances"));

        HostResult third = NeoForgeRuns.run("forge", this.gameDir, Set.of(), "join", "seconds 0.2", "frames 1", "overlay");
        assertTrue(NeoForgeRuns.output(third, "overlay", 0).containsAll(List.of("[overlay] Profile PERFORMANCE",
                "[overlay] GPU Part SAFE 0/9216")), third.log());
    }
}
