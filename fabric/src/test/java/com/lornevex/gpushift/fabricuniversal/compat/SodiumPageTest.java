/*
 * Drives Sodium's options screen through host commands and checks GpuShift's page. The first test
 * opens the screen, changes three settings, lists the page and then reads the saved config. The
 * second test checks that no page is registered when the config turns it off or when
 * sodiumoptionsapi is missing.
 */
package com.lornevex.gpushift.fabricuniversal.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.lornevex.gpushift.fabricuniversal.fabric.FabricRuns;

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
     * The page needs both mods; the second test drops sodiumoptionsapi to show that.
     */
    private static final Set<String> SODIUM_AND_API = Set.of("sodium", "sodiumoptionsapi");

    @TempDir
    Path gameDir;

    @Test
    void thePageShowsAndChangesTheSettings() throws Exception {
        // An empty config object leaves every setting at its default, as the first listing shows.
        FabricRuns.prepareConfig(this.gameDir, "{}");
        HostResult result = FabricRuns.run(this.gameDir, SODIUM_AND_API,
                "sodium open", "sodium set Particle budget 40", "sodium set Profile QUALITY", "sodium set Governor counters true", "sodium list");
        assertTrue(result.log().contains("GpuShift registered Sodium/Embeddium options page."), result.log());
        assertFalse(result.log().contains("command failed"), result.log());
        List<String> sodium = FabricRuns.lines(result, "[sodium] ");
        // The first twelve lines are printed on open, before any set command runs. They show one
        // page and its defaults: Balanced, a budget of 65, a distance of 96 and governor counters
        // off.
        assertEquals(List.of("[sodium] pages 1", "[sodium] page GpuShift", "[sodium]   GpuShift: true", "[sodium]   Performance overlay: true",
                "[sodium]   Profile: Balanced", "[sodium]   Adaptive mode: true", "[sodium]   Particle budget: 65", "[sodium]   Entity cull distance: 96",
                "[sodium]   Shader assist: true", "[sodium]   Smart entity culling: true", "[sodium]   Category budgets: true",
                "[sodium]   Governor counters: false"), sodium.subList(0, 12));
        // The later listing shows the new values, with the profile in display case (Quality) while
        // the config stores QUALITY.
        assertTrue(sodium.contains("[sodium]   Particle budget: 40") && sodium.contains("[sodium]   Profile: Quality"), result.log());
        JsonObject config = JsonParser.parseString(Files.readString(this.gameDir.resolve("config/gpushift-client.json"))).getAsJsonObject();
        // A budget of 40 set on the page is saved as the scale 0.4.
        assertEquals(0.4D, config.get("particleBudgetScale").getAsDouble());
        assertEquals("QUALITY", config.get("profile").getAsString());
        assertTrue(config.get("governorDebugCounters").getAsBoolean());
    }

    @Test
    void noPageWhenDisabledOrWithoutTheOptionsApi() throws Exception {
        // sodiumOptionsPageEnabled set to false must keep the page away even with both mods
        // loaded.
        FabricRuns.prepareConfig(this.gameDir, "{\"sodiumOptionsPageEnabled\": false}");
        HostResult disabled = FabricRuns.run(this.gameDir, SODIUM_AND_API, "sodium open");
        Path noApi = this.gameDir.resolve("no-api");
        FabricRuns.prepareConfig(noApi, "{}");
        // This run loads sodium without sodiumoptionsapi.
        HostResult withoutApi = FabricRuns.run(noApi, Set.of("sodium"), "sodium open");
        for (HostResult result : List.of(disabled, withoutApi)) {
            assertFalse(result.log().contains("registered Sodium/Embeddium options page"), result.log());
            // The only Sodium line printed is the page count, and it is zero.
            assertEquals(List.of("[sodium] pages 0"), FabricRuns.lines(result, "[sodium] "), result.log());
        }
    }
}
