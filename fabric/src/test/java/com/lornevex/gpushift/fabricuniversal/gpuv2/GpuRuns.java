package com.lornevex.gpushift.fabricuniversal.gpuv2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session through the host with the Fabric start; the lines it printed under a prefix. */
final class GpuRuns {
    private GpuRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("fabric", List.of(script), gameDir, Set.of());
    }

    /** A steady scene: the settings file with the particle budget at 100 %, adaptive mode off and the quick setup already shown. */
    static void steady(Path gameDir) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gpushift-client.json"),
                "{\"adaptiveMode\": false, \"particleBudgetScale\": 1.0, \"quickSetupShown\": true}");
    }

    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).toList();
    }
}
