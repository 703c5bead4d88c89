package com.lornevex.gpushift.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * Legacy Auto Tune on the Forge start (AutoTuneController's fixed 2 x 2 x 25 s benchmark, so about 110 s):
 * the result window shows AutoTuneAdvisor's recommendation and reason; Ignore keeps the settings; Apply writes them.
 */
class ForgeAutoTuneTest {
    @TempDir
    Path gameDir;

    @Test
    void autoTuneRecommendsThenIgnoreKeepsAndApplyWrites() throws Exception {
        // The range is set in Settings before Auto Tune starts. The 103 s wait outlasts the
        // benchmark before the result screen is captured.
        HostResult run = NeoForgeRuns.run("forge", this.gameDir, Set.of(), "join", "seconds 0.2", "frames 1", "key ESCAPE", "spawn mob zombie 50 30",
                "key F9", "seconds 0.2", "frames 1", "clickon Entity range @280", "frames 1", "clickon Auto Tune", "seconds 1", "overlay",
                "seconds 103", "screen", "clickon Ignore", "frames 1", NeoForgeRuns.DOCK_SETTINGS, "frames 1", "screen",
                NeoForgeRuns.DOCK_AUTOTUNE, "frames 1", "clickon Apply", "frames 1");
        // This overlay is taken 1 s after Auto Tune starts.
        assertTrue(NeoForgeRuns.output(run, "overlay", 0).contains("[overlay] Auto Tune WARMUP_OFF"), run.log());
        List<String> result = NeoForgeRuns.output(run, "screen", 0);
        assertTrue(result.containsAll(List.of("[screen] Auto Tune", "[screen] Benchmark-based recommendation", "[screen] Recommended",
                "[screen] Apply", "[screen] Ignore")), run.log());
        // Any one of these reasons is accepted.
        assertTrue(Stream.of("gave a modest gain", "No clear gain", "too noisy", "made FPS worse", "gave a strong gain")
                .anyMatch(reason -> result.stream().anyMatch(line -> line.contains(reason))), result.toString());
        // The groups are the profile (or OFF), the particle percentage and the entity range in
        // metres.
        Matcher recommended = result.stream().map(Pattern.compile("\\[screen\\] ([A-Z]+) \\| (\\d+)% \\| (\\d+)m")::matcher)
                .filter(Matcher::matches).findFirst().orElseThrow();
        // After Ignore the Settings window still shows the range set before Auto Tune (no recommendation goes above 160m).
        assertTrue(NeoForgeRuns.output(run, "screen", 1).contains("[screen] 256m"), run.log());

        // This is read after Apply, so every written value has to match the Recommended line.
        Config config = NeoForgeRuns.config(this.gameDir);
        // The window names the profile, or OFF when the advisor turns GpuShift off (then with QUALITY behind it).
        assertEquals(!recommended.group(1).equals("OFF"), config.get("enabled"));
        assertEquals(recommended.group(1).equals("OFF") ? "QUALITY" : recommended.group(1), config.get("profile"));
        // A recommendation of 65% is stored as 0.65.
        assertEquals(Integer.parseInt(recommended.group(2)) / 100.0, config.<Double>get("particleBudgetScale"), 1e-9);
        assertEquals(Integer.parseInt(recommended.group(3)), config.<Integer>get("entityCullDistance"));
    }
}
