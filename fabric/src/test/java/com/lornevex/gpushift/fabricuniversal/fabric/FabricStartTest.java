/*
 * The first test starts with no config file, lets two frames pass, and checks the ready message,
 * the mixin audit and the defaults written to config/gpushift-client.json. It then edits the
 * profile on disk and checks that a second start reads it. The second test writes truncated JSON
 * into both config files and expects the profile to fall back to BALANCED, with both files left
 * unchanged.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/** The Fabric start, the mixin audit, and the config written with defaults and read back. */
class FabricStartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsAppliesMixinsAndKeepsTheConfig() throws Exception {
        // No join is needed, because starting alone writes the default config file that is read
        // right after.
        HostResult first = FabricRuns.run(this.gameDir, "frames 2");
        assertTrue(first.log().matches("(?s).*GpuShift Fabric client ready with \\S+ compatibility mode\\..*"), first.log());
        assertTrue(first.log().contains("[mixin audit] 9 of 9 mixins applied from 2 configs"), first.log());

        Path config = this.gameDir.resolve("config/gpushift-client.json");
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertTrue(json.get("enabled").getAsBoolean());
        assertEquals("BALANCED", json.get("profile").getAsString());
        assertEquals(0.65D, json.get("particleBudgetScale").getAsDouble());
        assertEquals(96, json.get("entityCullDistance").getAsInt());
        assertEquals(4, json.get("uiMaxOpenWindows").getAsInt());

        // Every other written field is kept, so only the profile differs from the defaults when
        // the second run reads the file.
        json.addProperty("profile", "PERFORMANCE");
        Files.writeString(config, json.toString());
        HostResult second = FabricRuns.run(this.gameDir, "join", "frames 3", "overlay");
        assertTrue(second.log().contains("[overlay] Profile PERFORMANCE"), second.log());
    }

    @Test
    void anUnreadableConfigIsKeptOnDisk() throws Exception {
        // The JSON is cut off mid-object, so it cannot parse; the assertions below require the
        // text on disk to stay exactly as written.
        FabricRuns.prepareConfig(this.gameDir, "{\"profile\": ");
        Files.writeString(this.gameDir.resolve("config/gpushift-gpu-v2-beta.json"), "{\"backend\": ");
        HostResult result = FabricRuns.run(this.gameDir, "join", "frames 3", "overlay");
        assertTrue(result.log().contains("[overlay] Profile BALANCED"), result.log());
        assertEquals("{\"profile\": ", Files.readString(this.gameDir.resolve("config/gpushift-client.json")));
        assertEquals("{\"backend\": ", Files.readString(this.gameDir.resolve("config/gpushift-gpu-v2-beta.json")));
    }
}
