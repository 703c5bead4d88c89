package com.lornevex.gpushift.gpuv2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session through the host with the NeoForge start; the lines it printed under a prefix. */
final class GpuRuns {
    private GpuRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("neoforge", List.of(script), gameDir, Set.of());
    }

    /** A steady scene: the settings file with the particle budget at 100 %, adaptive mode off and the quick setup already shown. */
    static void steady(Path gameDir) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gpushift-client.toml"), "adaptiveMode = false\nparticleBudgetScale = 1.0\nquickSetupShown = true\n");
    }

    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).toList();
    }
}
