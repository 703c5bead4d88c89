/*
 * Makes three host runs. The first opens quick setup on join, toggles the overlay button, opens
 * full settings, closes everything, then leaves and rejoins. The second joins again on the same
 * directory, and the third presses Auto Tune in a fresh subdirectory. The screen command's output
 * names the open screen, and the saved config shows quickSetupShown set and the overlay choice
 * kept.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Quick setup opens once on the first JOIN, its buttons work, and then it stays closed. */
class FabricQuickSetupTest {
    /**
     * Screen output begins with this prefix followed by the open screen's class name, so
     * startsWith checks which screen is on top.
     */
    private static final String QUICK_SETUP = "[screen] com.lornevex.gpushift.fabricuniversal.client.gui.GpuShiftQuickSetupScreen";

    @TempDir
    Path gameDir;

    @Test
    void quickSetupShowsOnceAndItsButtonsWork() throws Exception {
        HostResult first = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "screen", "clickon Overlay: ON", "frames 1", "screen",
                "clickon Full settings", "frames 1", "screen", "key ESCAPE", "frames 1", "clickon Done", "frames 1", "screen",
                "leave", "join", "seconds 0.2", "frames 1", "screen");
        List<String> screens = FabricRuns.outputs(first, "screen");
        // Indexes 0 to 4 follow the five screen commands in order: after join, after the toggle,
        // after Full settings, after Done, and after the rejoin.
        assertTrue(screens.get(0).startsWith(QUICK_SETUP) && screens.get(0).contains("[screen] Overlay: ON @"), first.log());
        assertTrue(screens.get(1).contains("[screen] Overlay: OFF @"), first.log());
        assertTrue(screens.get(2).startsWith("[screen] com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaDesktopScreen"), first.log());
        assertTrue(screens.get(3).startsWith("[screen] none") && screens.get(4).startsWith("[screen] none"), first.log());
        JsonObject config = FabricRuns.config(this.gameDir);
        assertTrue(config.get("quickSetupShown").getAsBoolean());
        assertFalse(config.get("overlayEnabled").getAsBoolean());

        HostResult second = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "screen");
        assertTrue(FabricRuns.outputs(second, "screen").get(0).startsWith("[screen] none"), second.log());

        Path fresh = this.gameDir.resolve("fresh");
        HostResult autoTune = FabricRuns.run(fresh, "join", "seconds 0.2", "frames 1", "clickon Auto Tune", "seconds 0.2", "frames 1", "screen", "overlay");
        // Auto Tune closes quick setup, starts calibration and still records quickSetupShown in
        // the fresh directory.
        assertTrue(FabricRuns.outputs(autoTune, "screen").get(0).startsWith("[screen] none"), autoTune.log());
        assertTrue(FabricRuns.outputs(autoTune, "overlay").get(0).contains("[overlay] Calibrating"), autoTune.log());
        assertTrue(FabricRuns.config(fresh).get("quickSetupShown").getAsBoolean());
    }
}
