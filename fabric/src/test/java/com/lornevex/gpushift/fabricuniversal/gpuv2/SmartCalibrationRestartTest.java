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
 * Moving, losing focus and opening a screen each restart the preflight (at least 6 s);
 * a run cut off by quitting leaves the recovery state, and the next start puts vsync and the FPS cap back.
 */
class SmartCalibrationRestartTest {
    @TempDir
    Path gameDir;

    @Test
    void restartsTrialsAndRecoversOptionsAfterACutOffRun() throws Exception {
        // "options true 90" sets vsync on and a 90 cap before Auto Tune, so the restored values
        // differ from calibration's (off, 260). Restarts come from move, focus off then on, and
        // opening a screen with F9 then ESCAPE.
        HostResult cut = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "options true 90", "key F9", "seconds 0.2",
                "clickon Auto Tune", "seconds 4", "move 3", "seconds 4", "overlay",
                "focus off", "seconds 0.2", "frames 1", "focus on", "seconds 4", "overlay",
                "key F9", "seconds 0.2", "frames 1", "key ESCAPE", "seconds 4", "overlay", "options", "seconds 4", "overlay");
        // Each check comes 4 s after a restart: without it the preflight (6 s) would have ended.
        assertEquals(List.of("[overlay] Calibrating: Preflight", "[overlay] Calibrating: Preflight", "[overlay] Calibrating: Preflight",
                "[overlay] Calibrating: Baselines"), FabricRuns.lines(cut, "[overlay] Calibrating"), cut.log());
        // The run ends without leaving calibration, so it is cut off with vsync off and the cap at
        // 260.
        assertEquals(List.of("[options] vsync true fps 90", "[options] vsync false fps 260"), FabricRuns.lines(cut, "[options]"));
        JsonObject session = JsonParser.parseString(Files.readString(this.gameDir.resolve("config/gpushift-smart-calibration.json"))).getAsJsonObject();
        assertTrue(session.get("sessionActive").getAsBoolean());
        // The cap from before calibration is kept so the next start can put it back.
        assertEquals(90, session.get("originalFpsLimit").getAsInt());

        // There is no join here: the recovery happens at start, before any session.
        HostResult next = FabricRuns.run(this.gameDir, "options");
        assertTrue(next.log().contains("Recovered Minecraft video options after an interrupted Smart Calibration session."), next.log());
        assertEquals(List.of("[options] vsync true fps 90"), FabricRuns.lines(next, "[options]"));
        session = JsonParser.parseString(Files.readString(this.gameDir.resolve("config/gpushift-smart-calibration.json"))).getAsJsonObject();
        assertTrue(!session.get("sessionActive").getAsBoolean());
    }
}
