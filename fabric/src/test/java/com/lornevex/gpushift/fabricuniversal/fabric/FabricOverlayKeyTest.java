/*
 * Runs the Fabric host twice on one game directory, and the two runs share state only through
 * config/gpushift-client.json. The first run checks the overlay text, presses F8, and checks that
 * the overlay prints nothing and that overlayEnabled is saved as false. The second run reads that
 * file at start, so the overlay begins hidden until F8 brings it back.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** F8 toggles the overlay drawn each frame, and the choice is saved. */
class FabricOverlayKeyTest {
    @TempDir
    Path gameDir;

    @Test
    void f8HidesTheOverlayAndItStaysHiddenAfterARestart() throws Exception {
        HostResult first = FabricRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "frames 2", "overlay", "key F8", "seconds 0.2", "frames 1", "overlay");
        List<String> overlays = FabricRuns.outputs(first, "overlay");
        assertTrue(overlays.get(0).contains("[overlay] GpuShift ON") && overlays.get(0).contains("[overlay] FPS "), first.log());
        // outputs yields an empty string when an overlay command printed no lines, so isEmpty
        // means nothing was drawn.
        assertTrue(overlays.get(1).isEmpty(), first.log());
        assertFalse(FabricRuns.config(this.gameDir).get("overlayEnabled").getAsBoolean());

        HostResult second = FabricRuns.run(this.gameDir, "join", "frames 3", "overlay", "key F8", "seconds 0.2", "frames 1", "overlay");
        overlays = FabricRuns.outputs(second, "overlay");
        assertTrue(overlays.get(0).isEmpty(), second.log());
        assertTrue(overlays.get(1).contains("[overlay] GpuShift ON"), second.log());
    }
}
