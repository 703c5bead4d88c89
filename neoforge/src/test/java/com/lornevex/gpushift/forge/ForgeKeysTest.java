/*
 * Drives the Forge start through a scripted host run and checks the captured text lines. Each
 * script string is one step: a wait, a key press, or a capture of the overlay or screen. The first
 * F8 hides the overlay, the second brings it back, and the saved config still holds overlayEnabled
 * true. F9 opens the desktop with its Settings and Auto Tune entries.
 */
package com.lornevex.gpushift.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** On the Forge start F8 toggles the drawn overlay and F9 opens the Beta Desktop. */
class ForgeKeysTest {
    @TempDir
    Path gameDir;

    @Test
    void f8TogglesTheOverlayAndF9OpensTheDesktop() throws Exception {
        HostResult run = NeoForgeRuns.run("forge", this.gameDir, Set.of(), "join", "seconds 0.2", "frames 1", "key ESCAPE", "seconds 0.2", "frames 1", "overlay",
                "key F8", "seconds 0.2", "frames 1", "overlay", "key F8", "seconds 0.2", "frames 1", "overlay",
                "key F9", "seconds 0.2", "frames 1", "screen");
        // output(run, tag, n) gives the nth capture of that tag: 0 before F8, 1 after the first
        // press, 2 after the second.
        List<String> shown = NeoForgeRuns.output(run, "overlay", 0);
        assertTrue(shown.containsAll(List.of("[overlay] GpuShift ON", "[overlay] Profile BALANCED", "[overlay] GPU Part SAFE 0/8192")), run.log());
        assertTrue(NeoForgeRuns.output(run, "overlay", 1).isEmpty(), run.log());
        assertTrue(NeoForgeRuns.output(run, "overlay", 2).contains("[overlay] GpuShift ON"), run.log());
        // Two presses leave the stored flag as it started.
        assertEquals(Boolean.TRUE, NeoForgeRuns.config(this.gameDir).get("overlayEnabled"));
        List<String> screen = NeoForgeRuns.output(run, "screen", 0);
        assertTrue(screen.containsAll(List.of("[screen] GpuShiftBetaDesktopScreen", "[screen] Settings", "[screen] Auto Tune")), run.log());
    }
}
