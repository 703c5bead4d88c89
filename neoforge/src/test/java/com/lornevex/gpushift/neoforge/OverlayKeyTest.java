/*
 * Toggles the overlay with F8 in one session, then starts a second session in the same directory
 * to see that the off state was loaded and that F8 turns the overlay back on.
 */
package com.lornevex.gpushift.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** F8 toggles the HUD overlay, and the choice is kept in the config file across a restart. */
class OverlayKeyTest {
    @TempDir
    Path gameDir;

    @Test
    void f8TogglesTheOverlayAndSavesIt() throws Exception {
        HostResult first = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "seconds 0.2", "frames 1", "overlay",
                "key F8", "seconds 0.2", "frames 1", "overlay");
        assertTrue(NeoForgeRuns.output(first, "overlay", 0).contains("[overlay] GpuShift ON"), first.log());
        // An empty list means the overlay command printed nothing between itself and the next
        // session command, so no overlay was drawn.
        assertTrue(NeoForgeRuns.output(first, "overlay", 1).isEmpty(), first.log());
        assertEquals(Boolean.FALSE, NeoForgeRuns.config(this.gameDir).get("overlayEnabled"));

        HostResult second = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "overlay", "key F8", "seconds 0.2", "frames 1", "overlay");
        // The second session starts from the saved false, so nothing prints before F8 is pressed.
        assertTrue(NeoForgeRuns.output(second, "overlay", 0).isEmpty(), second.log());
        List<String> lines = NeoForgeRuns.output(second, "overlay", 1);
        // FPS and frame time vary from run to run, so they are matched by pattern rather than by
        // exact text.
        assertTrue(lines.stream().anyMatch(line -> line.matches("\\[overlay\\] FPS \\d+ \\| [\\d.]+ ms")), second.log());
        for (String expected : List.of("[overlay] Profile BALANCED", "[overlay] Compat Standalone", "[overlay] Particles 65% | Entity 96m",
                "[overlay] GPU assist safe")) {
            assertTrue(lines.contains(expected), expected + " in " + lines);
        }
        // Only the 16.7/ prefix is fixed; the value after the slash is not checked.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[overlay] Budget 16.7/")), second.log());
        assertEquals(Boolean.TRUE, NeoForgeRuns.config(this.gameDir).get("overlayEnabled"));
    }
}
