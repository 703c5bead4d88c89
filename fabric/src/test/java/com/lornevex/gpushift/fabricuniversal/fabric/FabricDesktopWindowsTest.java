/*
 * Runs the game three times on one game directory, so the JSON config written by one run is read
 * by the next. The first run changes Settings values. The second resets them, toggles options in
 * three other windows, lowers the window limit and drags a window. The third opens the desktop
 * again to check that the window's place survived the restart.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * The desktop windows. Settings toggles, selector, slider and Reset; GPU, Block Entities and Preferences;
 * drag and resize kept across restarts; the max-windows limit; every change in the JSON file.
 */
class FabricDesktopWindowsTest {
    /**
     * Joins, presses ESCAPE, then opens the desktop with F9 and draws one frame.
     */
    private static final String[] OPEN_DESKTOP = {"join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1"};

    @TempDir
    Path gameDir;

    @Test
    void windowsChangeTheSettingsAndKeepTheirPlaces() throws Exception {
        FabricRuns.run(this.gameDir, script("clickon Enabled", "clickon Performance", "clickon Adaptive mode", "clickon Particles +300"));
        JsonObject config = FabricRuns.config(this.gameDir);
        assertFalse(config.get("enabled").getAsBoolean());
        assertEquals("PERFORMANCE", config.get("profile").getAsString());
        assertFalse(config.get("adaptiveMode").getAsBoolean());
        // Only a change from 0.65 is checked, not the new value.
        assertNotEquals(0.65D, config.get("particleBudgetScale").getAsDouble());

        // The three '-' clicks bring the window limit to 1, as the JSON below shows. The screen
        // then lists Block Entities and no Settings.
        HostResult second = FabricRuns.run(this.gameDir, script("clickon Reset",
                FabricRuns.DOCK_GPU, "clickon GPU particles", FabricRuns.DOCK_BLOCK_ENTITIES, "clickon Block entity budget",
                FabricRuns.DOCK_PREFERENCES, "clickon Background blur", "clickon -", "clickon -", "clickon -",
                "drag 250 125 150 60", "drag 482 283 442 263", "screen"));
        config = FabricRuns.config(this.gameDir);
        assertTrue(config.get("enabled").getAsBoolean());
        assertEquals("BALANCED", config.get("profile").getAsString());
        assertEquals(0.65D, config.get("particleBudgetScale").getAsDouble());
        assertFalse(config.get("gpuParticleLayerEnabled").getAsBoolean());
        assertFalse(config.get("blockEntityBudgetEnabled").getAsBoolean());
        assertFalse(config.get("uiBackgroundBlurEnabled").getAsBoolean());
        assertEquals(1, config.get("uiMaxOpenWindows").getAsInt());
        // Only the Block Entities window has a stored position, in the id=x,y,width,height form
        // with its size.
        assertEquals("block_entities=64,53,380,212", config.get("uiWindowPositions").getAsString());
        String screen = FabricRuns.outputs(second, "screen").get(0);
        assertTrue(screen.contains("[screen] Block Entities @72,60") && !screen.contains("[screen] Settings @"), second.log());

        // There is no ESCAPE step here, and Block Entities is docked again. It opens at the same
        // 72,60 as before the restart.
        HostResult third = FabricRuns.run(this.gameDir, "join", "key F9", "seconds 0.2", "frames 1", FabricRuns.DOCK_BLOCK_ENTITIES, "frames 1", "screen");
        screen = FabricRuns.outputs(third, "screen").get(0);
        assertTrue(screen.contains("[screen] Block Entities @72,60") && !screen.contains("[screen] Settings @"), third.log());
    }

    /** Opens the desktop, then each step followed by one frame (the desktop lays its hotspots out while drawing). */
    private static String[] script(String... steps) {
        // Each step takes two slots, the step and a "frames 1", after the fixed opening steps.
        String[] script = new String[OPEN_DESKTOP.length + steps.length * 2];
        System.arraycopy(OPEN_DESKTOP, 0, script, 0, OPEN_DESKTOP.length);
        for (int i = 0; i < steps.length; i++) {
            script[OPEN_DESKTOP.length + i * 2] = steps[i];
            script[OPEN_DESKTOP.length + i * 2 + 1] = "frames 1";
        }
        return script;
    }
}
