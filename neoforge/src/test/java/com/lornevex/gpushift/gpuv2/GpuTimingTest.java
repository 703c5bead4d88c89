package com.lornevex.gpushift.gpuv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Timestamp queries time the GPU part of each frame (200 smoke particles drawn instanced in front of the camera),
 * BottleneckDetector classifies it, the overlay and the benchmark CSV (warm-up 0 s, 15 s passes) show it; with the detector off it is unavailable.
 */
class GpuTimingTest {
    @TempDir
    Path gameDir;

    @Test
    void gpuFrameTimeReachesOverlayAndCsv() throws Exception {
        NeoForgeRuns.prepareConfig(this.gameDir, NeoForgeRuns.STEADY);
        HostResult result = NeoForgeRuns.run(this.gameDir, "join", "spawn particle smoke 200 3", "key F9", "seconds 0.2", "frames 1",
                NeoForgeRuns.DOCK_BENCHMARK, "frames 1",
                "click 206 112", "frames 1", "click 206 136", "frames 1", "click 278 160", "frames 1", "click 278 160", "frames 1",
                "scroll 300 200 -10", "frames 1", "clickon Start", "seconds 32", "overlay",
                "key F9", "seconds 0.2", "frames 1", "clickon x", NeoForgeRuns.DOCK_GPU, "frames 1", "clickon Bottleneck detector", "key ESCAPE", "frames 2",
                "overlay");
        List<String> timing = NeoForgeRuns.lines(result, "[overlay] CPU/GPU");
        // Only the first overlay, with the detector on, has a CPU/GPU line.
        assertTrue(timing.size() == 1 && timing.get(0).matches("\\[overlay] CPU/GPU [\\d.]+/[\\d.]+ms \\| (CPU_BOUND|GPU_BOUND|MIXED|HEADROOM)"), result.log());
        assertEquals(List.of("[overlay] Bottleneck UNAVAILABLE"), NeoForgeRuns.lines(result, "[overlay] Bottleneck"));
        // Switching the detector off is saved to the V2 json.
        assertTrue(!JsonParser.parseString(Files.readString(this.gameDir.resolve("config/gpushift-gpu-v2-beta.json"))).getAsJsonObject()
                .get("bottleneckDetectorEnabled").getAsBoolean());

        Path csv;
        try (Stream<Path> files = Files.list(this.gameDir.resolve("config/gpushift/benchmarks"))) {
            csv = files.filter(file -> file.toString().endsWith(".csv")).findFirst().orElseThrow();
        }
        List<String> lines = Files.readAllLines(csv);
        // The header ends with the GPU time and the bottleneck state columns.
        assertTrue(lines.get(0).endsWith(",gpu_frame_ms,bottleneck_state"), lines.get(0));
        // A classified state needs completed timestamp queries; llvmpipe may time a light frame at 0.00 ms.
        String[] last = lines.get(lines.size() - 1).split(",");
        assertEquals("CAPTURE_ON", last[2]);
        // The last two fields of the final row are the GPU time (two decimals) and a classified
        // state.
        assertTrue(last[15].matches("\\d+\\.\\d\\d") && last[16].matches("CPU_BOUND|GPU_BOUND|MIXED|HEADROOM"), lines.get(lines.size() - 1));
    }
}
