package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * DISCONNECT clears the V2 transient state (a running calibration stops). That it clears the captured GPU particles
 * is checked by gpuv2/GpuParticlesTest.
 */
class FabricLogoutTest {
    @TempDir
    Path gameDir;

    @Test
    void disconnectStopsARunningCalibration() {
        // Once Auto Tune starts, the first overlay must show the calibration; leaving and joining
        // again must end it.
        HostResult result = FabricRuns.run(this.gameDir, "join", "seconds 0.3", "frames 1", "clickon Auto Tune", "frames 1",
                "seconds 0.5", "frames 1", "overlay", "leave", "join", "frames 1", "overlay");
        List<String> overlays = FabricRuns.outputs(result, "overlay");
        assertTrue(overlays.get(0).contains("[overlay] Calibrating"), result.log());
        assertFalse(overlays.get(1).contains("Calibrating"), result.log());
    }
}
