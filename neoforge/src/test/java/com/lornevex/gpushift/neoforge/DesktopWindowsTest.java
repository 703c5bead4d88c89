/*
 * Clicks controls in the GPU, Block Entities and Preferences windows during one session, then
 * parses the saved gpushift-client.toml and checks that every change reached the file.
 */
package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_BLOCK_ENTITIES;
import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_GPU;
import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_PREFERENCES;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The GPU, Block Entities and Preferences windows change their settings and save them (max windows: BetaDesktopTest). */
class DesktopWindowsTest {
    @TempDir
    Path gameDir;

    @Test
    void windowControlsWriteTheConfig() throws Exception {
        NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                DOCK_GPU, "frames 1", "clickon GPU particles", "frames 1", "clickon Mode #1", "frames 1", "clickon + #1", "frames 1",
                "clickon Debug overlay #1", "frames 1",
                DOCK_BLOCK_ENTITIES, "frames 1", "clickon Block entity budget", "frames 1", "clickon +", "frames 1",
                "clickon Item frames", "frames 1", "clickon Debug overlay", "frames 1",
                DOCK_PREFERENCES, "frames 1", "clickon Background blur", "frames 1");
        // The file is read after the session has ended, so each value is what was written to disk,
        // not what the windows held in memory.
        Config config = NeoForgeRuns.config(this.gameDir);
        // Each toggle was clicked once and must now read false, so these checks also depend on
        // every one of them starting out true.
        assertEquals(Boolean.FALSE, config.get("gpuParticleLayerEnabled"));
        assertEquals("FORCE", config.get("gpuParticleMode"));
        // 9216 here and 112 below are the results of one click on "+ #1" and one on "+" from the
        // default values; a change to the step or to a default changes them.
        assertEquals(9216, config.<Integer>get("gpuParticleMaxInstances"));
        assertEquals(Boolean.FALSE, config.get("gpuParticleDebugOverlay"));
        assertEquals(Boolean.FALSE, config.get("blockEntityBudgetEnabled"));
        assertEquals(112, config.<Integer>get("blockEntityBudgetDistance"));
        assertEquals(Boolean.FALSE, config.get("itemFrameBudgetEnabled"));
        assertEquals(Boolean.FALSE, config.get("blockEntityBudgetDebugOverlay"));
        assertEquals(Boolean.FALSE, config.get("uiBackgroundBlurEnabled"));
    }
}
