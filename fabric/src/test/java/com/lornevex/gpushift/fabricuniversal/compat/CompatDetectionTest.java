/*
 * Runs the Fabric client host twice and checks the compatibility mode it detects from the loaded
 * mods. The first run loads sodium and oculus, dumps the overlay, opens the settings with F9,
 * clicks the selector showing AUTO, which the test expects to turn it to STANDALONE, closes the
 * screen and dumps the overlay again. The second run loads embeddium alone. The assertions compare
 * log lines, overlay text and the saved config file.
 */
package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** The detected mode in the log and overlay, the shader stack's relaxed budget, the Compat selector's override. */
class CompatDetectionTest {
    /**
     * Adaptive mode is off and the quick setup is marked as shown before each run starts.
     */
    private static final String CONFIG = "{\"adaptiveMode\": false, \"quickSetupShown\": true}";

    @TempDir
    Path gameDir;

    @Test
    void detectedModeShowsAndTheSelectorOverridesIt() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, CONFIG);
        HostResult result = FabricRuns.run(this.gameDir, Set.of("sodium", "oculus"), "join", "seconds 0.2", "overlay",
                "key F9", "seconds 0.2", "clickon AUTO", "seconds 0.2", "screen", "key ESCAPE", "seconds 0.2", "overlay");
        // The ready line in the log names the detected mode, here Sodium + Oculus.
        assertTrue(result.log().contains("GpuShift Fabric client ready with Sodium + Oculus compatibility mode."), result.log());
        List<String> overlay = FabricRuns.lines(result, "[overlay] ");
        // The overlay is dumped twice, and the last index of its header line splits the lines into
        // the dump taken before the selector change and the one taken after.
        int second = overlay.lastIndexOf("[overlay] GpuShift ON");
        List<String> detected = overlay.subList(0, second);
        List<String> chosen = overlay.subList(second, overlay.size());
        // Before the change the overlay shows the detected Sodium + Oculus mode and a source line
        // starting with BAL+SOC.
        assertTrue(detected.contains("[overlay] Compat Sodium + Oculus") && detected.stream().anyMatch(line -> line.startsWith("[overlay] Src BAL+SOC")),
                result.log());
        // The detected shader stack reads a 75% particle budget, above the 65% seen after
        // switching to Standalone and in the Embeddium run.
        assertTrue(detected.contains("[overlay] Particles 75% | Entity 96m"), result.log());
        // The screen dump must show the selector on STANDALONE after the click.
        assertTrue(!FabricRuns.lines(result, "[screen] STANDALONE @").isEmpty(), result.log());
        // After the switch the overlay reads Standalone with 65% particles; the entity distance
        // stays at 96 m in every mode shown.
        assertTrue(chosen.contains("[overlay] Compat Standalone") && chosen.contains("[overlay] Particles 65% | Entity 96m"), result.log());
        // The override is saved to the config file as compatMode STANDALONE.
        assertTrue(Files.readString(this.gameDir.resolve("config/gpushift-client.json")).contains("\"compatMode\": \"STANDALONE\""));

        // The second run uses a subdirectory of the temp dir, so its config and log are kept apart
        // from the first run's.
        Path embeddiumDir = this.gameDir.resolve("embeddium");
        FabricRuns.prepareConfig(embeddiumDir, CONFIG);
        HostResult embeddium = FabricRuns.run(embeddiumDir, Set.of("embeddium"), "join", "seconds 0.2", "overlay");
        assertTrue(embeddium.log().contains("ready with Embeddium compatibility mode."), embeddium.log());
        List<String> lines = FabricRuns.lines(embeddium, "[overlay] ");
        // Embeddium alone gets the same 65% particle budget as Standalone.
        assertTrue(lines.contains("[overlay] Compat Embeddium") && lines.contains("[overlay] Particles 65% | Entity 96m"), embeddium.log());
    }
}
