package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Job 1 of issue 11: the detected mode in the log and overlay, the shader stack's relaxed budget, the Compat selector's override. */
class CompatDetectionTest {
    private static final String CONFIG = "{\"adaptiveMode\": false, \"quickSetupShown\": true}";

    @TempDir
    Path gameDir;

    @Test
    void detectedModeShowsAndTheSelectorOverridesIt() throws Exception {
        HostResult result = CompatRuns.run(this.gameDir, CONFIG, Set.of("sodium", "oculus"), "join", "seconds 0.2", "overlay",
                "key F9", "seconds 0.2", "clickon AUTO", "seconds 0.2", "screen", "key ESCAPE", "seconds 0.2", "overlay");
        assertTrue(result.log().contains("GpuShift Fabric client ready with Sodium + Oculus compatibility mode."), result.log());
        List<String> overlay = CompatRuns.lines(result, "[overlay] ");
        int second = overlay.lastIndexOf("GpuShift ON");
        List<String> detected = overlay.subList(0, second);
        List<String> chosen = overlay.subList(second, overlay.size());
        assertTrue(detected.contains("Compat Sodium + Oculus") && detected.stream().anyMatch(line -> line.startsWith("Src BAL+SOC")), result.log());
        assertTrue(detected.contains("Particles 75% | Entity 96m"), result.log());
        assertTrue(CompatRuns.lines(result, "[screen] ").stream().anyMatch(line -> line.startsWith("STANDALONE @")), result.log());
        assertTrue(chosen.contains("Compat Standalone") && chosen.contains("Particles 65% | Entity 96m"), result.log());
        assertTrue(Files.readString(this.gameDir.resolve("config/gpushift-client.json")).contains("\"compatMode\": \"STANDALONE\""));

        HostResult embeddium = CompatRuns.run(this.gameDir.resolve("embeddium"), CONFIG, Set.of("embeddium"), "join", "seconds 0.2", "overlay");
        assertTrue(embeddium.log().contains("ready with Embeddium compatibility mode."), embeddium.log());
        List<String> lines = CompatRuns.lines(embeddium, "[overlay] ");
        assertTrue(lines.contains("Compat Embeddium") && lines.contains("Particles 65% | Entity 96m"), embeddium.log());
    }
}
