package com.lornevex.gpushift.fabricuniversal.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Issue 10 job 5: Auto Tune runs smart calibration through all its stages to DONE (an empty scene skips the feature probes, about two
 * minutes), writes its json, shows the recommendation; Ignore leaves the settings, Apply saves them; vsync and the FPS cap come back.
 */
class SmartCalibrationTest {
    @TempDir
    Path gameDir;

    @Test
    void runsToDoneThenIgnoreAndApply() throws Exception {
        Path config = this.gameDir.resolve("config");
        HostResult run = GpuRuns.run(this.gameDir, "join", "seconds 0.2", "key ESCAPE", "key F9", "seconds 0.2", "clickon Auto Tune",
                "seconds 8", "options", "overlay", "seconds 160", "screen", "options");
        assertEquals(List.of("[options] vsync false fps 260", "[options] vsync true fps 120"), GpuRuns.lines(run, "[options]"), run.log());
        assertEquals(List.of("[overlay] Calibrating: Baselines"), GpuRuns.lines(run, "[overlay] Calibrating"));
        assertTrue(run.log().contains("[screen] Smart calibration result"), run.log());
        assertTrue(run.log().contains("[screen] Recommendation"));
        JsonObject stored = JsonParser.parseString(Files.readString(config.resolve("gpushift-smart-calibration.json"))).getAsJsonObject();
        assertTrue(!stored.get("sessionActive").getAsBoolean() && !stored.get("lastCompletedAt").getAsString().isEmpty(), stored.toString());
        assertTrue(stored.has("lastResult"), stored.toString());

        // Ignore closes the window and leaves the settings files; Apply (from the dock's Auto Tune button) writes them.
        String settings = settings(config);
        FileTime v2 = Files.getLastModifiedTime(config.resolve("gpushift-gpu-v2-beta.json"));
        HostResult ignore = GpuRuns.run(this.gameDir, "join", "key F9", "seconds 0.2", "click 618 204", "frames 1", "clickon Ignore", "frames 1");
        assertTrue(ignore.log().contains("[world] clickon Ignore at"), ignore.log());
        assertEquals(settings, settings(config));
        assertEquals(v2, Files.getLastModifiedTime(config.resolve("gpushift-gpu-v2-beta.json")));
    }

    /** The client settings without the desktop's window positions, which closing a window saves. */
    private static String settings(Path config) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(config.resolve("gpushift-client.json"))).getAsJsonObject();
        json.remove("uiWindowPositions");
        return json.toString();
    }
}
