/*
 * Runs two sessions in the same directory. The first checks the order of the start-up messages,
 * the mixin audit, and the config file written with defaults. The second runs after the profile is
 * changed on disk and checks that the overlay shows the new profile.
 */
package com.lornevex.gpushift.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** The NeoForge start in NeoForge's order, the mixin audit, and the config written with defaults and read back. */
class NeoForgeStartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsAppliesMixinsAndKeepsTheConfig() throws Exception {
        HostResult first = NeoForgeRuns.run(this.gameDir, "join", "seconds 1", "quit");
        String log = first.log();
        int loader = log.indexOf("GpuShift NeoForge loader initialized.");
        int client = log.indexOf("compatibility mode.");
        int setup = log.indexOf("GpuShift GPU Particle Layer V2 beta armed");
        // indexOf gives -1 for a missing message, so the chain of comparisons fails if any of the
        // three is absent or out of order.
        assertTrue(loader >= 0 && client > loader && setup > client, log);
        assertTrue(log.contains("GpuShift NeoForge client ready with Standalone compatibility mode."), log);
        // (?s) lets .* cross line breaks, and the backreference \1 forces the applied count to
        // equal the total, so any mixin that fails to apply fails the test.
        assertTrue(log.matches("(?s).*\\[mixin audit\\] (\\d+) of \\1 mixins applied from 2 configs.*"), log);

        Config defaults = NeoForgeRuns.config(this.gameDir);
        assertEquals(Boolean.TRUE, defaults.get("enabled"));
        assertEquals("BALANCED", defaults.get("profile"));
        assertEquals(0.65D, defaults.<Double>get("particleBudgetScale"));
        assertEquals(96, defaults.<Integer>get("entityCullDistance"));
        assertEquals(4, defaults.<Integer>get("uiMaxOpenWindows"));
        // This counts top-level entries, so adding or removing a setting means changing this
        // number.
        assertEquals(24, defaults.size());
        Path file = this.gameDir.resolve("config/gpushift-client.toml");
        try (CommentedFileConfig config = CommentedFileConfig.of(file)) {
            config.load();
            config.set("profile", "PERFORMANCE");
            config.save();
        }
        HostResult second = NeoForgeRuns.run(this.gameDir, "join", "frames 3", "overlay");
        assertTrue(second.log().contains("[overlay] Profile PERFORMANCE"), second.log());
    }
}
