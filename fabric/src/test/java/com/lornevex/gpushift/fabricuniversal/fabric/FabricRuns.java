package com.lornevex.gpushift.fabricuniversal.fabric;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session script through the host with the Fabric start. */
final class FabricRuns {
    private FabricRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("fabric", List.of(script), gameDir, Set.of());
    }

    /** The lines the session printed with this prefix, prefix removed. */
    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }
}
