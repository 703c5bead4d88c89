/*
 * Runs the NeoForge client from a script that presses F9, clicks or drags each Settings control
 * once, and then checks that the saved config file holds every new value. A second run in the same
 * game directory starts from that file and reads the window's text back, which shows the values
 * survived a restart. It then clicks Reset and checks that the file holds the defaults again. The
 * second run depends on the file the first run wrote, so the two runs must stay in this order.
 */
package com.lornevex.gpushift.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Every control of the Settings window changes its setting and writes the file; a restart shows them; Reset. */
class SettingsWindowTest {
    /**
     * JUnit makes one fresh directory for this test method, and both runs share it.
     */
    @TempDir
    Path gameDir;

    @Test
    void settingsControlsWriteTheConfig() throws Exception {
        // Sliders: the track starts 196 GUI units right of the label; 174 wide (Particles 50% at +87, Entity range 256m at +84).
        NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                "clickon Enabled", "frames 1", "clickon Performance", "frames 1", "clickon Compatibility", "frames 1",
                "clickon Adaptive mode", "frames 1", "clickon Shader assist", "frames 1", "clickon Smart entity culling", "frames 1",
                "clickon Particles @283", "frames 1", "clickon Entity range @280", "frames 1", "clickon Category budgets", "frames 1",
                "scroll 300 150 -3", "frames 1", "clickon Overlay", "frames 1", "clickon Governor counters", "frames 1");
        // Reads the file the first run wrote. Each assertion below pins the effect of one click.
        Config config = NeoForgeRuns.config(this.gameDir);
        // One click turns Enabled from its default true, shown by the Reset checks at the end, to
        // false.
        assertEquals(Boolean.FALSE, config.get("enabled"));
        assertEquals("PERFORMANCE", config.get("profile"));
        // One click moves Compatibility from the default AUTO to STANDALONE.
        assertEquals("STANDALONE", config.get("compatMode"));
        // The click at 283 is 283 - 196 = 87 units into the 174-wide track, which is its midpoint,
        // so the slider reads 50%, stored as 0.5 (the default is 0.65).
        assertEquals(0.5D, config.<Double>get("particleBudgetScale"));
        // The click at 280 is 84 units into the track and sets 256 m (the default is 96).
        assertEquals(256, config.<Integer>get("entityCullDistance"));
        // Each of these was clicked once in the first run and must now read false. The key name is
        // the failure message.
        for (String off : List.of("adaptiveMode", "shaderAssistEnabled", "smartEntityCulling", "particleCategoryBudgeting", "overlayEnabled")) {
            assertEquals(Boolean.FALSE, config.get(off), off);
        }
        // This is the one toggle that ends on, because its default is false.
        assertEquals(Boolean.TRUE, config.get("governorDebugCounters"));

        // This run has no ESCAPE before F9. Its "screen" step records the window as loaded from
        // the file, before Reset is clicked.
        HostResult second = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key F9", "seconds 0.2", "frames 1", "screen",
                "clickon Reset", "frames 1");
        // These values can only come from the file, so finding them shows they were persisted; the
        // whole log is the failure message.
        assertTrue(NeoForgeRuns.output(second, "screen", 0).containsAll(List.of("[screen] STANDALONE", "[screen] 50%", "[screen] 256m",
                "[screen] OFF")), second.log());
        // Reset must write the defaults back to the file, not just show them.
        Config reset = NeoForgeRuns.config(this.gameDir);
        assertEquals(Boolean.TRUE, reset.get("enabled"));
        assertEquals("BALANCED", reset.get("profile"));
        assertEquals("AUTO", reset.get("compatMode"));
        assertEquals(0.65D, reset.<Double>get("particleBudgetScale"));
        assertEquals(96, reset.<Integer>get("entityCullDistance"));
        assertEquals(Boolean.FALSE, reset.get("governorDebugCounters"));
    }
}
