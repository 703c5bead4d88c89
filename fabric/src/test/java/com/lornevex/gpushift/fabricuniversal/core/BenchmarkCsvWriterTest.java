/*
 * Runs whole benchmarks through BenchmarkDriver into a temp directory and checks the files
 * written. The first test reads the CSV row by row along with the summary text. The second turns
 * CSV export off, checks that only the summary exists, then attaches an auto-tune recommendation
 * and reads the rewritten summary.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static com.lornevex.gpushift.fabricuniversal.core.BenchmarkDriver.*;
import static org.junit.jupiter.api.Assertions.*;

class BenchmarkCsvWriterTest {
    @Test
    void csvHasOneRowPerSampleAndSummaryCarriesTheVerdict(@TempDir Path directory) throws IOException {
        // Fixed metrics for every frame; the NaN fourth value comes out as N/A in the vram_mb
        // column.
        BenchmarkMetricsProvider metrics = () -> new BenchmarkMetrics(12.5D, 40.0D, 512.0D, Double.NaN, 7.25D, BottleneckState.GPU_BOUND);
        // Two loops, with off at 20 ms and on at 10 ms in both.
        BenchmarkController controller = run(shortOptions(2), 20.0D, new double[]{10.0D, 10.0D}, directory, metrics, WORKLOAD);
        BenchmarkRunResult result = controller.lastResult();

        List<String> lines = Files.readAllLines(result.csvPath());
        assertEquals("timestamp,loader,phase,loop,scenario,fps,frame_ms,cpu_load,gpu_load,memory_mb,vram_mb,"
                + "ent_skip,ent_protect,part_skip,part_protect,gpu_frame_ms,bottleneck_state", lines.get(0));
        // A 15 s capture at one frame per half second gives 30 frames, and two loops make four
        // passes, so 120 samples.
        assertEquals(120, controller.samples().size(), "30 frames in each of four capture passes");
        assertEquals(controller.samples().size(), lines.size() - 1);
        List<String> rows = lines.subList(1, lines.size());
        assertEquals(60L, rows.stream().filter(row -> row.contains(",CAPTURE_OFF,")).count());
        for (String row : rows) {
            // Off rows carry fps 50.00 and frame_ms 20.00, and on rows carry 100.00 and 10.00; the
            // loop column may be 1 or 2.
            String pass = row.contains(",CAPTURE_OFF,") ? "CAPTURE_OFF,[12],World Flythrough,50.00,20.00" : "CAPTURE_ON,[12],World Flythrough,100.00,10.00";
            // Each row begins with a numeric timestamp, and the counters 3, 1, 7, 2 land in
            // ent_skip, ent_protect, part_skip and part_protect.
            assertTrue(row.matches("\\d+," + LOADER + "," + pass + ",12.50,40.00,512.00,N/A,3,1,7,2,7.25,GPU_BOUND"), row);
        }

        String baseName = result.csvPath().getFileName().toString().replace(".csv", "");
        // The summary sits beside the CSV under the same base name, with .txt in place of .csv.
        assertEquals(directory.resolve(baseName + ".txt"), result.summaryPath());
        List<String> summary = Files.readAllLines(result.summaryPath());
        // Loop 2 is listed as ON->OFF because the second loop runs its on pass first, and both
        // loops give +100%.
        for (String line : List.of("Verdict: BENEFIT", "Confidence: HIGH", "GPU frame time: 7.25 ms", "Bottleneck: GPU_BOUND",
                "  1,OFF->ON,OFF 50.00,ON 100.00,+100.00%", "  2,ON->OFF,OFF 50.00,ON 100.00,+100.00%",
                "Compatibility notes:", "  - GpuShift is client-side; TPS is not measured or changed.")) {
            assertTrue(summary.contains(line), line);
        }
    }

    @Test
    void withoutCsvExportOnlyTheSummaryIsWrittenThenRewrittenWithTheRecommendation(@TempDir Path directory) throws IOException {
        // With the last recording flag false, csvPath is null and the directory holds only the
        // summary.
        BenchmarkOptions options = shortOptions(1).withRecording(true, true, true, true, true, false);
        // A single loop, off at 20 ms and on at 10 ms, with no metrics provider.
        BenchmarkController controller = run(options, 20.0D, new double[]{10.0D}, directory, null, WORKLOAD);
        BenchmarkRunResult result = controller.lastResult();
        assertNull(result.csvPath());
        try (Stream<Path> files = Files.list(directory)) {
            assertEquals(List.of(result.summaryPath()), files.toList());
        }
        String summary = Files.readString(result.summaryPath());
        // One loop gives an INCONCLUSIVE verdict with LOW confidence.
        assertTrue(summary.contains("Verdict: INCONCLUSIVE") && summary.contains("Confidence: LOW"), summary);
        // Without a metrics provider there is no GPU frame time, and the summary notes that.
        assertTrue(summary.contains("  - GPU timing unavailable for this build or run."), summary);
        assertFalse(summary.contains("Reason:"), summary);

        // Attaching the recommendation rewrites the summary file in place: 20 ms to 10 ms reads as
        // strong_gain with PERFORMANCE, 55% particles and 72 m.
        controller.attachAutoTuneRecommendation(AutoTuneAdvisor.recommend(result, DetectedCompat.standalone()));
        summary = Files.readString(result.summaryPath());
        assertTrue(summary.contains("Recommendation: enabled=true, profile=PERFORMANCE, particles=55%, entity=72m"), summary);
        assertTrue(summary.contains("Reason: strong_gain"), summary);
    }
}
