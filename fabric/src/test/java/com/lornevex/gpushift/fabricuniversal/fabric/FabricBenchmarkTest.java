/*
 * Drives a scripted game session through FabricRuns.run, where each string is one host step, and
 * then checks the captured outputs. FabricRuns.outputs returns the lines of one command kind in
 * script order, so overlay index 0 is the first overlay step. concat joins the step arrays so the
 * window-opening and scroll steps can be reused for each of the three passes.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * A benchmark started from the Benchmark window (warm-up 0 s, 15 s passes, 1 loop) runs its OFF and ON passes over
 * real frames, writes the CSV and the summary, shows the result panel; Copy result and Open folder work; Cancel stops a run.
 */
class FabricBenchmarkTest {
    /**
     * Opens the desktop with F9 and docks the Benchmark window, with a frame after each step so it
     * is drawn before the next one.
     */
    private static final String[] OPEN_BENCHMARK_WINDOW = {"key F9", "seconds 0.2", "frames 1", FabricRuns.DOCK_BENCHMARK, "frames 1"};
    private static final String[] SCROLL_TO_CONTROLS = {"scroll 300 200 -10", "frames 1"};

    @TempDir
    Path gameDir;

    @Test
    void benchmarkRunsWritesItsFilesAndCanBeCancelled() throws Exception {
        // There are three passes over the window. The first is a full run with an overlay after 1
        // s and after 30 s. The second shows the result screen, uses Copy result and Open folder,
        // and starts again. The third uses Cancel before a final overlay.
        HostResult result = FabricRuns.run(this.gameDir, concat(
                new String[] {"join", "seconds 0.2", "frames 1", "key ESCAPE", "spawn mob zombie 300 120"}, OPEN_BENCHMARK_WINDOW,
                new String[] {"click 206 112", "frames 1", "click 206 136", "frames 1", "click 278 160", "frames 1", "click 278 160", "frames 1"},
                SCROLL_TO_CONTROLS, new String[] {"clickon Start", "seconds 1", "overlay", "seconds 30", "overlay"},
                OPEN_BENCHMARK_WINDOW, new String[] {"screen"}, SCROLL_TO_CONTROLS,
                new String[] {"clickon Copy result", "clickon Open folder", "clipboard", "clickon Start", "seconds 1", "overlay"},
                OPEN_BENCHMARK_WINDOW, SCROLL_TO_CONTROLS, new String[] {"clickon Cancel", "key ESCAPE", "seconds 0.3", "overlay"}));

        List<String> overlays = FabricRuns.outputs(result, "overlay");
        assertTrue(overlays.get(0).startsWith("[overlay] Benchmark CAPTURE_OFF"), result.log());
        // 30 seconds covers both 15 s passes with no warm-up, so the first run is DONE.
        assertTrue(overlays.get(1).startsWith("[overlay] Benchmark DONE"), result.log());
        assertTrue(overlays.get(2).startsWith("[overlay] Benchmark WARMUP_OFF"), result.log());
        assertFalse(overlays.get(3).contains("Benchmark"), result.log());

        // Only two files are expected, so the cancelled run leaves none. Sorting by path puts the
        // CSV first, as the reads below assume.
        Path folder = this.gameDir.resolve("config/gpushift/benchmarks");
        List<Path> files;
        try (Stream<Path> list = Files.list(folder)) {
            files = list.sorted().toList();
        }
        assertEquals(2, files.size(), files.toString());
        List<String> csv = Files.readAllLines(files.get(0));
        assertTrue(csv.get(0).startsWith("timestamp,loader,phase,loop,scenario,fps,frame_ms"));
        assertTrue(csv.stream().anyMatch(line -> line.contains(",CAPTURE_OFF,1,")) && csv.stream().anyMatch(line -> line.contains(",CAPTURE_ON,1,")));
        String summary = Files.readString(files.get(1));
        assertTrue(summary.startsWith("GpuShift Benchmark") && summary.contains("Verdict: "), summary);

        String panel = FabricRuns.outputs(result, "screen").get(0);
        assertTrue(panel.contains("[screen] Completed @") && panel.contains("[screen] ON average FPS @"), result.log());
        assertTrue(FabricRuns.outputs(result, "clipboard").get(0).startsWith("[clipboard] GpuShift Benchmark"), result.log());
        assertTrue(result.log().contains("open " + folder), result.log());
    }

    /**
     * Flattens the arrays in the given order.
     */
    private static String[] concat(String[]... parts) {
        return Stream.of(parts).flatMap(Stream::of).toArray(String[]::new);
    }
}
