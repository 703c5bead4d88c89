package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Job 4 of issue 9: DISCONNECT clears the captured GPU particles and the V2 transient state (a running calibration stops). */
class FabricLogoutTest {
    @TempDir
    Path gameDir;

    @Test
    void disconnectClearsCapturedParticlesAndStopsCalibration() {
        HostResult result = FabricRuns.run(this.gameDir, "join", "seconds 0.3", "frames 1", "clickon Auto Tune", "frames 1",
                "spawn particle smoke 300 20", "seconds 0.5", "frames 1", "overlay", "leave", "join", "frames 1", "overlay");
        List<String> overlays = FabricRuns.outputs(result, "overlay");
        assertTrue(overlays.get(0).contains("[overlay] Calibrating") && overlays.get(0).matches("(?s).*\\[overlay] GPU Part SAFE [1-9]\\d*/8192\n.*"),
                result.log());
        assertFalse(overlays.get(1).contains("Calibrating"), result.log());
        assertTrue(overlays.get(1).contains("[overlay] GPU Part SAFE 0/8192"), result.log());
    }
}
