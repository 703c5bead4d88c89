/*
 * The first run joins, opens the F9 desktop, goes to the GPU dock and clicks the backend button
 * twice, reading the overlay after each click. The backend then reads INSTANCED_V2 and then
 * VANILLA, and gpushift-gpu-v2-beta.json stores VANILLA. The second run reads that file on start.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** V2 starts on the GL context, its shaders compile, the GPU window cycles the backend, and the choice survives a restart. */
class GpuV2StartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsAndKeepsTheBackend() throws Exception {
        // Clicking AUTO moves the backend to INSTANCED_V2, and clicking V2 then moves it to
        // VANILLA, as the overlay lines asserted below show.
        HostResult first = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1",
                "clickon x", FabricRuns.DOCK_GPU, "frames 1", "screen", "clickon AUTO", "frames 1", "overlay", "clickon V2", "frames 1", "overlay");
        assertTrue(first.log().contains("GPU Particle Layer V2 beta initialized: V2 + timer query ready."), first.log());
        // The GPU window's status line must appear exactly once, printed by the single screen
        // command.
        assertTrue(FabricRuns.lines(first, "[screen] INSTANCED_V2 | V2 + timer query ready").size() == 1, first.log());
        assertEquals(List.of("[overlay] Backend INSTANCED_V2 | Up 0 | Draw 0", "[overlay] Backend VANILLA | Up 0 | Draw 0"),
                FabricRuns.lines(first, "[overlay] Backend"));
        Path config = this.gameDir.resolve("config/gpushift-gpu-v2-beta.json");
        assertEquals("VANILLA", JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("backend").getAsString());

        // This run writes no config first, so VANILLA can come only from the file saved by the
        // first run.
        HostResult second = FabricRuns.run(this.gameDir, "join", "frames 2", "overlay");
        assertEquals(List.of("[overlay] Backend VANILLA | Up 0 | Draw 0"), FabricRuns.lines(second, "[overlay] Backend"), second.log());
    }
}
