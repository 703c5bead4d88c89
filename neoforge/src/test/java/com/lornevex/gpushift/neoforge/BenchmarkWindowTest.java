/*
 * Plays one session that sets up a short Quick benchmark in the Benchmark window and lets it
 * finish. It then reopens the window to read the result and use Copy result and Open folder, and
 * finally starts a second run and cancels it. The checks read what the n-th "overlay" or "screen"
 * command printed, so the order of those commands in the script fixes what each index means:
 * overlay 0 and 1 belong to the first run, 2 to the second run just after Start, and 3 to the
 * state after Cancel.
 */
package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_BENCHMARK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * A benchmark set up in the Benchmark window (Quick, warm-up 0 s, 15 s passes, 1 loop) runs its OFF and ON
 * passes over real frames, writes the CSV and the summary, shows the result; Copy result, Open folder and Cancel work.
 */
class BenchmarkWindowTest {
    /**
     * Each test gets its own empty directory, so the benchmarks folder holds only what this
     * session wrote.
     */
    @TempDir
    Path gameDir;

    @Test
    void benchmarkRunsWritesFilesAndCancels() throws IOException {
        // Timing: Start, then 1 s, then 31 s more gives 32 s, against 0 s of warm-up plus two 15 s
        // passes (OFF and ON) for one loop, about 30 s, so the second overlay comes after the run
        // has ended.
        HostResult run = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "spawn mob zombie 100 40",
                "key F9", "seconds 0.2", "frames 1", DOCK_BENCHMARK, "frames 1",
                // The sliders' tracks start 168 GUI units right of their labels: a click there picks the minimum.
                "clickon Quick", "frames 1", "clickon Warm-up @168", "frames 1", "clickon Duration @168", "frames 1",
                "scroll 300 200 -10", "frames 1", "clickon Start", "seconds 1", "frames 1", "overlay", "seconds 31", "overlay",
                "key F9", "seconds 0.2", "frames 1", DOCK_BENCHMARK, "frames 1", "screen",
                "scroll 300 200 -10", "frames 1", "clickon Copy result", "clickon Open folder", "clipboard",
                "clickon Start", "seconds 0.5", "frames 1", "overlay",
                "key F9", "seconds 0.2", "frames 1", DOCK_BENCHMARK, "frames 1", "scroll 300 200 -10", "frames 1", "clickon Cancel", "frames 1",
                "key ESCAPE", "seconds 0.2", "frames 1", "overlay");
        assertTrue(NeoForgeRuns.output(run, "overlay", 0).contains("[overlay] Benchmark CAPTURE_OFF"), run.log());
        assertTrue(NeoForgeRuns.output(run, "overlay", 1).contains("[overlay] Benchmark DONE"), run.log());
        List<String> panel = NeoForgeRuns.output(run, "screen", 0);
        assertTrue(panel.containsAll(List.of("[screen] Completed", "[screen] OFF average FPS", "[screen] ON average FPS",
                "[screen] Verdict", "[screen] Confidence")), panel.toString());

        Path folder = this.gameDir.resolve("config/gpushift/benchmarks");
        List<Path> files;
        // Files.list keeps the directory open until closed; sorting by name puts the .csv before
        // the .txt when both share the same benchmark_ stem.
        try (Stream<Path> listed = Files.list(folder)) {
            files = listed.sorted().toList();
        }
        // Exactly two files means the CSV and summary of the finished run, with nothing added by
        // the cancelled second run.
        assertEquals(2, files.size(), files.toString());
        assertTrue(files.get(0).getFileName().toString().matches("benchmark_.*\\.csv"));
        assertTrue(files.get(1).getFileName().toString().matches("benchmark_.*\\.txt"));
        assertTrue(Files.readAllLines(files.get(0)).size() > 100, "CSV samples");
        String summary = Files.readString(files.get(1));
        for (String part : List.of("OFF avg FPS:", "ON avg FPS:", "Verdict:", "Confidence:", "notes:")) {
            assertTrue(summary.contains(part), part + " in " + summary);
        }
        assertTrue(run.log().contains("[clipboard] GpuShift Benchmark"), run.log());
        assertTrue(run.log().contains("[platform] open " + folder), run.log());
        // Either OFF phase is accepted, so the check holds whether or not the zero-length warm-up
        // still shows half a second after Start.
        assertTrue(NeoForgeRuns.output(run, "overlay", 2).stream().anyMatch(line -> line.matches("\\[overlay\\] Benchmark (WARMUP|CAPTURE)_OFF")),
                run.log());
        assertTrue(NeoForgeRuns.output(run, "overlay", 3).stream().noneMatch(line -> line.matches("\\[overlay\\] Benchmark (WARMUP|CAPTURE)_.*")),
                run.log());
    }
}
