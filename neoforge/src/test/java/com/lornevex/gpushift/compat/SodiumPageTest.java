package com.lornevex.gpushift.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** Job 2 of issue 11: GpuShift's page in Sodium's options screen, changed there and saved; no page when disabled or without sodiumoptionsapi. */
class SodiumPageTest {
    private static final Set<String> SODIUM_AND_API = Set.of("sodium", "sodiumoptionsapi");

    @TempDir
    Path gameDir;

    @Test
    void thePageShowsAndChangesTheSettings() throws Exception {
        HostResult result = CompatRuns.run(this.gameDir, "", SODIUM_AND_API,
                "sodium open", "sodium set Particle budget 40", "sodium set Profile QUALITY", "sodium set Governor counters true", "sodium list");
        assertTrue(result.log().contains("GpuShift registered Sodium/Embeddium options page."), result.log());
        List<String> sodium = CompatRuns.lines(result, "[sodium] ");
        assertEquals(List.of("pages 1", "page GpuShift", "  GpuShift: true", "  Performance overlay: true", "  Profile: Balanced",
                "  Adaptive mode: true", "  Particle budget: 65", "  Entity cull distance: 96", "  Shader assist: true",
                "  Smart entity culling: true", "  Category budgets: true", "  Governor counters: false"), sodium.subList(0, 12));
        assertTrue(sodium.contains("  Particle budget: 40") && sodium.contains("  Profile: Quality"), result.log());
        String config = Files.readString(this.gameDir.resolve("config/gpushift-client.toml"));
        assertTrue(config.contains("particleBudgetScale = 0.4\n") && config.contains("profile = \"QUALITY\"")
                && config.contains("governorDebugCounters = true"), config);
    }

    @Test
    void noPageWhenDisabledOrWithoutTheOptionsApi() throws Exception {
        HostResult disabled = CompatRuns.run(this.gameDir, "sodiumOptionsPageEnabled = false\n", SODIUM_AND_API, "sodium open");
        HostResult withoutApi = CompatRuns.run(this.gameDir.resolve("no-api"), "", Set.of("sodium"), "sodium open");
        assertFalse(withoutApi.log().contains("registered Sodium/Embeddium options page"), withoutApi.log());
        for (HostResult result : List.of(disabled, withoutApi)) {
            assertEquals(List.of("pages 0"), CompatRuns.lines(result, "[sodium] "), result.log());
        }
    }
}
