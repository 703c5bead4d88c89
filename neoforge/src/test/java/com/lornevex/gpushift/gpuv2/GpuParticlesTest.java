package com.lornevex.gpushift.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Smoke is captured by V2 and drawn instanced (read back: white pixels on the cleared black window),
 * terrain (block) particles fall back to vanilla, the overlay counts them, logging out resets the layer, and backend VANILLA hands smoke back.
 */
class GpuParticlesTest {
    @TempDir
    Path gameDir;

    @Test
    void capturesDrawsFallsBackAndResets() throws Exception {
        NeoForgeRuns.prepareConfig(this.gameDir, NeoForgeRuns.STEADY);
        // Clicking AUTO and then V2 cycles the backend to VANILLA before the second smoke burst.
        HostResult result = NeoForgeRuns.run(this.gameDir, "join", "spawn particle smoke 4 4", "spawn particle block 4 6",
                "seconds 1", "rendered", "overlay", "lit",
                "leave", "frames 2", "join", "frames 2", "overlay",
                "key F9", "seconds 0.2", "frames 1", "clickon x", NeoForgeRuns.DOCK_GPU, "frames 1", "clickon AUTO", "frames 1", "clickon V2", "key ESCAPE",
                "spawn particle smoke 4 4", "seconds 2", "rendered", "overlay", "lit");
        List<String> rendered = NeoForgeRuns.lines(result, "[rendered]");
        // Block particles stay in vanilla's count, and no smoke appears there while V2 captures
        // it.
        assertTrue(rendered.get(0).contains("TerrainParticle=4") && !rendered.get(0).contains("Smoke"), result.log());
        List<String> layer = NeoForgeRuns.lines(result, "[overlay] GPU Part");
        assertTrue(layer.get(0).matches("\\[overlay] GPU Part SAFE [1-9]\\d*/8192"), layer.toString());
        assertTrue(NeoForgeRuns.lines(result, "[overlay] GPU Cap").get(0).matches("\\[overlay] GPU Cap [1-9]\\d* \\| Fallback [1-9]\\d*"), result.log());
        List<String> backend = NeoForgeRuns.lines(result, "[overlay] Backend");
        // While capturing, V2 issues exactly one draw.
        assertTrue(backend.get(0).matches("\\[overlay] Backend INSTANCED_V2 \\| Up \\d+ \\| Draw 1"), backend.toString());
        // After rejoining, V2 uploads and draws nothing. After the switch the backend is VANILLA.
        assertEquals(List.of("[overlay] Backend INSTANCED_V2 | Up 0 | Draw 0", "[overlay] Backend VANILLA | Up 0 | Draw 0"), backend.subList(1, 3));
        List<String> lit = NeoForgeRuns.lines(result, "[lit]");
        assertTrue(lit.get(0).matches("\\[lit] [1-9]\\d* pixels, first 255 255 255 at .*"), lit.toString());
        // The second read-back, under VANILLA, finds no lit pixels.
        assertEquals("[lit] 0 pixels", lit.get(1));
        // After leaving and joining again nothing is captured any more.
        assertEquals("[overlay] GPU Part SAFE 0/8192", layer.get(1));
        // Under VANILLA all four smoke particles are back in vanilla's count.
        assertTrue(rendered.get(1).contains("SmokeParticle=4"), result.log());
    }
}
