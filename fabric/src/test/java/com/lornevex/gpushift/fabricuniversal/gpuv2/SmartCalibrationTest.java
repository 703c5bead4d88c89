package com.lornevex.gpushift.fabricuniversal.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Auto Tune runs smart calibration through its stages to DONE (an empty scene skips the feature probes: about two minutes)
 * with vsync off and the FPS cap at 260, then restores both, writes its json and shows the recommendation. With GpuShift switched off
 * afterwards, Ignore leaves it off; Apply writes the recommended settings (GpuShift on) to the settings files.
 */
class SmartCalibrationTest {
    @TempDir
    Path gameDir;

    @Test
    void runsToDoneThenIgnoreLeavesAndApplySaves() throws Exception {
        HostResult run = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1", "clickon Auto Tune",
                "seconds 8", "options", "overlay", "seconds 150", "screen", "options",
                "clickon Ignore", "frames 1", FabricRuns.DOCK_SETTINGS, "frames 1", "clickon Enabled", "frames 1", "overlay",
                FabricRuns.DOCK_AUTOTUNE, "frames 1", "clickon Ignore", "frames 1", "overlay",
                FabricRuns.DOCK_AUTOTUNE, "frames 1", "clickon Apply", "frames 1", "overlay");
        // The first read is during calibration, 8 s in. The second comes after DONE, with the
        // options put back.
        assertEquals(List.of("[options] vsync false fps 260", "[options] vsync true fps 120"), FabricRuns.lines(run, "[options]"), run.log());
        // Calibration is read only once, 8 s in, during Baselines.
        assertEquals(List.of("[overlay] Calibrating: Baselines"), FabricRuns.lines(run, "[overlay] Calibrating"));
        // The reason names no profile of its own: the Recommended line above it does.
        assertTrue(run.log().contains("[screen] Smart calibration result") && run.log().contains("[screen] Recommendation")
                && !run.log().contains("profile recommended"), run.log());
        Path config = this.gameDir.resolve("config");
        Path stored = config.resolve("gpushift-smart-calibration.json");
        JsonObject json = JsonParser.parseString(Files.readString(stored)).getAsJsonObject();
        // A finished run clears sessionActive and stamps lastCompletedAt with a non-empty value.
        assertTrue(!json.get("sessionActive").getAsBoolean() && !json.get("lastCompletedAt").getAsString().isEmpty() && json.has("lastResult"));

        // The four reads: during calibration, after Enabled is clicked, after the second Ignore,
        // and after Apply.
        assertEquals(List.of("[overlay] GpuShift ON", "[overlay] GpuShift OFF", "[overlay] GpuShift OFF", "[overlay] GpuShift ON"),
                FabricRuns.lines(run, "[overlay] GpuShift "));
        assertTrue(run.log().contains("Smart Calibration recommendation applied"));
        assertTrue(JsonParser.parseString(Files.readString(config.resolve("gpushift-client.json"))).getAsJsonObject().get("enabled").getAsBoolean());
        // Apply must write the GPU V2 beta config after the calibration json was last written.
        assertTrue(Files.getLastModifiedTime(config.resolve("gpushift-gpu-v2-beta.json")).compareTo(Files.getLastModifiedTime(stored)) > 0);
    }
}
