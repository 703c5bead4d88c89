/*
 * Runs the client with Sodium and opens its options screen through host commands. The first test
 * lists the GpuShift page's default values, changes three options by their labels and reads the
 * saved config file. The second test shows that no page appears when the config turns it off or
 * when sodiumoptionsapi is missing. Each run gets a fresh config from prepareConfig before the
 * client starts.
 */
package com.lornevex.gpushift.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** GpuShift's page in Sodium's options screen, changed there and saved; no page when disabled or without sodiumoptionsapi. */
class SodiumPageTest {
    /**
     * The page needs both mods; the second test drops sodiumoptionsapi to show the page is then
     * not registered.
     */
    private static final Set<String> SODIUM_AND_API = Set.of("sodium", "sodiumoptionsapi");

    @TempDir
    Path gameDir;

    @Test
    void thePageShowsAndChangesTheSettings() throws Exception {
        NeoForgeRuns.prepareConfig(this.gameDir);
        // The commands run in order. "sodium open" prints the first listing with the defaults, the
        // three "set" commands address options by their visible labels, and "sodium list" prints
        // the changed values.
        HostResult result = NeoForgeRuns.run("neoforge", this.gameDir, SODIUM_AND_API,
                "sodium open", "sodium set Particle budget 40", "sodium set Profile QUALITY", "sodium set Governor counters true", "sodium list");
        assertTrue(result.log().contains("GpuShift registered Sodium/Embeddium options page."), result.log());
        assertFalse(result.log().contains("command failed"), result.log());
        List<String> sodium = NeoForgeRuns.lines(result, "[sodium] ");
        // The first twelve lines are one page header and eleven options at their defaults, before
        // any set: Balanced profile, particle budget 65, entity cull distance 96 and governor
        // counters off.
        assertEquals(List.of("[sodium] pages 1", "[sodium] page GpuShift", "[sodium]   GpuShift: true", "[sodium]   Performance overlay: true",
                "[sodium]   Profile: Balanced", "[sodium]   Adaptive mode: true", "[sodium]   Particle budget: 65", "[sodium]   Entity cull distance: 96",
                "[sodium]   Shader assist: true", "[sodium]   Smart entity culling: true", "[sodium]   Category budgets: true",
                "[sodium]   Governor counters: false"), sodium.subList(0, 12));
        // The page shows the profile as "Quality", while the config file stores the enum name
        // QUALITY.
        assertTrue(sodium.contains("[sodium]   Particle budget: 40") && sodium.contains("[sodium]   Profile: Quality"), result.log());
        String config = Files.readString(this.gameDir.resolve("config/gpushift-client.toml"));
        // A page budget of 40 is saved as the scale 0.4. The trailing newline ensures the stored
        // value is exactly 0.4 and not a longer number that begins with it.
        assertTrue(config.contains("particleBudgetScale = 0.4\n") && config.contains("profile = \"QUALITY\"")
                && config.contains("governorDebugCounters = true"), config);
    }

    @Test
    void noPageWhenDisabledOrWithoutTheOptionsApi() throws Exception {
        // Sodium and the options API are both loaded here, so only the config setting can be
        // keeping the page away.
        NeoForgeRuns.prepareConfig(this.gameDir, "sodiumOptionsPageEnabled = false");
        HostResult disabled = NeoForgeRuns.run("neoforge", this.gameDir, SODIUM_AND_API, "sodium open");
        Path noApi = this.gameDir.resolve("no-api");
        NeoForgeRuns.prepareConfig(noApi);
        HostResult withoutApi = NeoForgeRuns.run("neoforge", noApi, Set.of("sodium"), "sodium open");
        assertFalse(withoutApi.log().contains("registered Sodium/Embeddium options page"), withoutApi.log());
        // Each run must print a single line, "pages 0", under the [sodium] prefix and nothing
        // else.
        for (HostResult result : List.of(disabled, withoutApi)) {
            assertEquals(List.of("[sodium] pages 0"), NeoForgeRuns.lines(result, "[sodium] "), result.log());
        }
    }
}
