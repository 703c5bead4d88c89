/*
 * Plays one particle script three times, each in its own game directory with a different config:
 * defaults plus debug counters, GpuShift disabled, and the GPU particle layer disabled. Each run
 * spawns 400 flame, 200 snowflake and 200 terrain particles, waits two seconds and reads the
 * overlay and rendered output. The assertions compare the flame count with the 400 spawned, while
 * snowflake and terrain must stay at exactly 200.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Through ParticleEngine.add, cosmetic particles over their budget are culled, weather and critical ones kept,
 * with the GPU particle layer on or off.
 */
class FabricParticleGovernorTest {
    /**
     * Shared by every run, so only the config differs between them; each of overlay and rendered
     * occurs once, so get(0) is its only output.
     */
    private static final String[] SCRIPT = {"join", "seconds 0.3", "frames 1", "spawn particle flame 400 20", "spawn particle snowflake 200 20",
            "spawn particle terrain 200 20", "seconds 2", "frames 1", "overlay", "rendered"};

    @TempDir
    Path gameDir;

    @Test
    void overBudgetCosmeticParticlesAreCulledAndOnlyWhileGpuShiftIsOn() throws Exception {
        FabricRuns.prepareConfig(this.gameDir, "{\"quickSetupShown\": true, \"governorDebugCounters\": true}");
        HostResult on = FabricRuns.run(this.gameDir, SCRIPT);
        String rendered = FabricRuns.outputs(on, "rendered").get(0);
        int flames = FabricRuns.rendered(rendered, "FlameParticle");
        assertTrue(flames > 0 && flames < 400, rendered);
        assertEquals(200, FabricRuns.rendered(rendered, "SnowflakeParticle"), rendered);
        assertEquals(200, FabricRuns.rendered(rendered, "TerrainParticle"), rendered);
        // Both numbers on the "Part a/b" line must be above zero, and find() fails the assertion
        // when the counters line is absent.
        Matcher counters = Pattern.compile("\\[overlay] Part (\\d+)/(\\d+)").matcher(FabricRuns.outputs(on, "overlay").get(0));
        assertTrue(counters.find() && Integer.parseInt(counters.group(1)) > 0 && Integer.parseInt(counters.group(2)) > 0, on.log());

        // A separate game directory, so the first run's config file is never read here.
        Path offDir = this.gameDir.resolve("off");
        FabricRuns.prepareConfig(offDir, "{\"quickSetupShown\": true, \"enabled\": false}");
        HostResult off = FabricRuns.run(offDir, SCRIPT);
        // With enabled false, all 400 flames reach rendering and none are culled.
        assertEquals(400, FabricRuns.rendered(FabricRuns.outputs(off, "rendered").get(0), "FlameParticle"), off.log());

        // With the GPU particle layer off, the governor still culls to the budget and nothing is captured on the GPU.
        Path layerOffDir = this.gameDir.resolve("layer-off");
        FabricRuns.prepareConfig(layerOffDir, "{\"quickSetupShown\": true, \"gpuParticleLayerEnabled\": false}");
        HostResult layerOff = FabricRuns.run(layerOffDir, SCRIPT);
        String vanilla = FabricRuns.outputs(layerOff, "rendered").get(0);
        assertTrue(FabricRuns.rendered(vanilla, "FlameParticle") < 400, vanilla);
        assertTrue(vanilla.contains("SnowflakeParticle=200") && vanilla.contains("TerrainParticle=200"), vanilla);
        // Searches the whole log rather than one command's output, and requires a capture count of
        // 0.
        assertTrue(layerOff.log().contains("[overlay] GPU Cap 0 |"), layerOff.log());
    }
}
