/*
 * Covers four scenarios. Each one writes a partial gpushift-client.toml with prepareConfig before
 * the start, then spawns close zombies as load plus the objects under test at given distances. It
 * reads back the [rendered] and [visible] lines and the overlay's skipped/protected counters. The
 * particle test also turns GpuShift off in the same session and repeats with the GPU particle
 * layer disabled in its own subdirectory.
 */
package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.counter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * The render hooks joined to the game through the mixins (ParticleEngine.add, EntityRenderDispatcher.shouldRender,
 * BlockEntityRenderDispatcher.render). 500 zombies 20 blocks away (close, so never culled) keep the frames over budget.
 */
class RenderBudgetsTest {
    /**
     * 500 zombies at 20 blocks, the load shared by the entity, block entity and item frame tests.
     */
    private static final String PRESSURE = "spawn mob zombie 500 20";

    @TempDir
    Path gameDir;

    @Test
    void particleGovernorCullsCosmeticParticlesOnly() throws IOException {
        // quickSetupShown = true keeps the quick setup screen from opening on join.
        NeoForgeRuns.prepareConfig(this.gameDir, "quickSetupShown = true", "governorDebugCounters = true");
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", "spawn mob zombie 300 20", "spawn particle flame 200 20",
                "spawn particle crit 200 20", "spawn particle rain 200 20", "spawn particle block 200 20", "seconds 3", "frames 1",
                "rendered", "overlay", "seconds 0.2", "overlay", "seconds 0.2", "overlay", "seconds 0.2", "overlay",
                "key F9", "seconds 0.2", "frames 1", "clickon Enabled", "frames 1", "key ESCAPE", "seconds 3", "frames 1", "rendered");
        String governed = NeoForgeRuns.lines(run, "[rendered] ").get(0);
        // Of the 200 spawned per kind, rain and block particles must all render while flame and
        // crit must drop below 180, so only the last two are cut.
        assertTrue(governed.contains("RainParticle=200") && governed.contains("TerrainParticle=200"), governed);
        assertTrue(count(governed, "FlameParticle") < 180 && count(governed, "CritParticle") < 180, governed);
        // The counters restart every tick and spawns come in bursts: they move in some of the frames sampled.
        assertTrue(IntStream.range(0, 4).anyMatch(i -> counter(NeoForgeRuns.output(run, "overlay", i), "Part")[0] > 0), run.log());
        // The second [rendered] line follows the click on Enabled in the desktop, after which all
        // four kinds render in full.
        String disabled = NeoForgeRuns.lines(run, "[rendered] ").get(1);
        for (String kind : List.of("FlameParticle=200", "CritParticle=200", "RainParticle=200", "TerrainParticle=200")) {
            assertTrue(disabled.contains(kind), disabled);
        }

        // With the GPU particle layer off, the governor still culls to the budget and nothing is captured on the GPU.
        Path layerOffDir = this.gameDir.resolve("layer-off");
        NeoForgeRuns.prepareConfig(layerOffDir, "quickSetupShown = true", "gpuParticleLayerEnabled = false");
        HostResult layerOff = NeoForgeRuns.run(layerOffDir, "join", "spawn mob zombie 300 20", "spawn particle flame 200 20",
                "spawn particle rain 200 20", "seconds 3", "frames 1", "rendered", "overlay");
        String vanilla = NeoForgeRuns.lines(layerOff, "[rendered] ").get(0);
        assertTrue(count(vanilla, "FlameParticle") < 180 && vanilla.contains("RainParticle=200"), vanilla);
        // GPU Cap 0 in the overlay shows nothing went to the GPU layer, while the flame count
        // above still shows culling.
        assertTrue(layerOff.log().contains("[overlay] GPU Cap 0 |"), layerOff.log());
    }

    @Test
    void entityBudgetSkipsFarEntitiesButKeepsImportantOnesStably() throws IOException {
        // adaptiveMode = false holds the distance at the profile's 96 m, so the fixed 12 m band
        // around it decides which cows stay.
        NeoForgeRuns.prepareConfig(this.gameDir, "quickSetupShown = true", "governorDebugCounters = true", "adaptiveMode = false");
        // Budget 96 m: cows at 150 m are skipped; cows at 100 m are inside the 12 m hysteresis band and stay.
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", PRESSURE, "spawn mob cow 40 150", "spawn mob cow 20 100",
                "spawn mob villager 10 150 named", "spawn mob iron_golem 10 150 glowing", "spawn mob squid 10 150 passenger",
                "spawn mob player 10 150", "seconds 3", "frames 1", "rendered", "overlay", "frames 3", "rendered", "frames 3", "rendered");
        // Three samples taken 3 frames apart must all give the same 570, so no entity near the
        // cut-off moves in and out of view between frames.
        assertEquals(List.of("[visible] mobs 570 itemframes 0", "[visible] mobs 570 itemframes 0", "[visible] mobs 570 itemframes 0"),
                NeoForgeRuns.lines(run, "[visible] "));
        assertTrue(counter(NeoForgeRuns.output(run, "overlay", 0), "Ent")[0] > 0, run.log());
    }

    @Test
    void blockEntityBudgetSkipsFarBudgetedTypes() throws IOException {
        NeoForgeRuns.prepareConfig(this.gameDir, "quickSetupShown = true", "adaptiveMode = false");
        // Kept: 10 beacons (protected type), 10 close chests and the one far sign under the crosshair.
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", PRESSURE, "spawn blockentity chest 30 150", "spawn blockentity beacon 10 150",
                "spawn blockentity chest 10 20", "spawn blockentity sign 5 150", "target 50", "seconds 3", "frames 1", "rendered", "overlay");
        // 55 block entities are spawned (30 + 10 + 10 + 5); 21 rendered means 34 skipped: the 30
        // far chests and the 4 far signs not under the crosshair.
        assertEquals(21, number(NeoForgeRuns.lines(run, "[rendered] ").get(0), "blockentities"));
        assertTrue(counter(NeoForgeRuns.output(run, "overlay", 0), "BE")[0] > 0, run.log());
    }

    @Test
    void itemFrameBudgetSkipsOrdinaryFarFrames() throws IOException {
        NeoForgeRuns.prepareConfig(this.gameDir, "quickSetupShown = true", "adaptiveMode = false");
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", PRESSURE, "spawn itemframe 20 150", "spawn itemframe 5 150 glowing",
                "spawn itemframe 5 150 named", "spawn itemframe 5 150 map", "spawn itemframe 5 20", "seconds 3", "frames 1", "rendered", "overlay");
        // 40 frames are spawned: 20 ordinary at 150 m, 5 each glowing, named and with a map at 150
        // m, and 5 at 20 m. 20 visible matches the 20 ordinary far frames being left out while the
        // other 20 stay.
        assertEquals(List.of("[visible] mobs 500 itemframes 20"), NeoForgeRuns.lines(run, "[visible] "));
        int[] frames = counter(NeoForgeRuns.output(run, "overlay", 0), "Frame");
        // Both counters above zero means some frames were skipped and some were kept as protected.
        assertTrue(frames[0] > 0 && frames[1] > 0, run.log());
    }

    /**
     * A kind missing from the line counts as 0.
     */
    private static int count(String rendered, String kind) {
        Matcher matcher = Pattern.compile(kind + "=(\\d+)").matcher(rendered);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * Unlike count, a missing label fails the test and shows the whole line.
     */
    private static int number(String rendered, String what) {
        Matcher matcher = Pattern.compile(what + " (\\d+)").matcher(rendered);
        assertTrue(matcher.find(), rendered);
        return Integer.parseInt(matcher.group(1));
    }
}
