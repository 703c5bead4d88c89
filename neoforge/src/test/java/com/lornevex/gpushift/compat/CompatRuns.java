package com.lornevex.gpushift.compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session through the host with the NeoForge start and the other mods given, after writing the config it starts from. */
final class CompatRuns {
    private CompatRuns() {
    }

    static HostResult run(Path gameDir, String config, Set<String> mods, String... script) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gpushift-client.toml"), config);
        return Host.run("neoforge", List.of(script), gameDir, mods);
    }

    /** The lines the session printed with this prefix, prefix removed. */
    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }
}
