/*
 * Walks the quick setup screen shown on a first join through its Overlay, Full settings and Auto
 * Tune buttons. It then uses a fresh directory to check that Done closes the screen and that the
 * screen does not come back on a later join.
 */
package com.lornevex.gpushift.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Quick setup opens once on the first join; its buttons work; afterwards it stays closed. */
class QuickSetupTest {
    @TempDir
    Path gameDir;

    @Test
    void quickSetupOpensOnceAndItsButtonsWork() throws Exception {
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "screen",
                "clickon Overlay: ON", "frames 1", "screen",
                "clickon Full settings", "frames 1", "screen", "key ESCAPE", "frames 1",
                "clickon Auto Tune", "seconds 0.2", "frames 1", "screen", "overlay");
        assertTrue(NeoForgeRuns.output(run, "screen", 0).containsAll(List.of("[screen] GpuShiftQuickSetupScreen", "[screen] Overlay: ON",
                "[screen] Auto Tune", "[screen] Full settings", "[screen] Done")), run.log());
        // One click flips the label, and the same off state shows up as overlayEnabled = false in
        // the file afterwards.
        assertTrue(NeoForgeRuns.output(run, "screen", 1).contains("[screen] Overlay: OFF"), run.log());
        assertTrue(NeoForgeRuns.output(run, "screen", 2).contains("[screen] GpuShiftBetaDesktopScreen"), run.log());
        // Auto Tune starts the GPU V2 smart calibration (installed at client setup on NeoForge) and closes the screen.
        assertTrue(run.log().contains("Smart Calibration started"), run.log());
        // The fourth screen listing is taken after Auto Tune, which leaves no screen open.
        assertEquals(List.of("[screen] none"), NeoForgeRuns.output(run, "screen", 3));
        assertTrue(NeoForgeRuns.output(run, "overlay", 0).stream().anyMatch(line -> line.startsWith("[overlay] Calibrating")), run.log());
        assertEquals(Boolean.TRUE, NeoForgeRuns.config(this.gameDir).get("quickSetupShown"));
        assertEquals(Boolean.FALSE, NeoForgeRuns.config(this.gameDir).get("overlayEnabled"));

        // A subfolder of the temp directory starts with no config, so the quick setup opens again
        // there.
        Path fresh = this.gameDir.resolve("fresh");
        HostResult done = NeoForgeRuns.run(fresh, "join", "seconds 0.2", "frames 1", "clickon Done", "frames 1", "screen",
                "leave", "join", "seconds 0.2", "frames 1", "screen");
        // Done closes the screen and records quickSetupShown, so the join after leave opens
        // nothing either.
        assertEquals(List.of("[screen] none"), NeoForgeRuns.output(done, "screen", 0));
        assertEquals(Boolean.TRUE, NeoForgeRuns.config(fresh).get("quickSetupShown"));
        assertEquals(List.of("[screen] none"), NeoForgeRuns.output(done, "screen", 1));
    }
}
