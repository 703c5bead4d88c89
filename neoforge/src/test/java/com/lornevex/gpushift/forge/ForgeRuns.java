package com.lornevex.gpushift.forge;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session script through the host with the Forge start, and reads back what it printed and wrote. */
final class ForgeRuns {
    // Dock buttons of the Beta Desktop in the host's 640x360 GUI: Settings, GPU, Auto Tune.
    static final String DOCK_SETTINGS = "click 618 94";
    static final String DOCK_GPU = "click 618 150";
    static final String DOCK_AUTOTUNE = "click 618 206";

    private ForgeRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("forge", List.of(script), gameDir, Set.of());
    }

    /** What the n-th (0-based) run of a session command printed, up to the next command. */
    static List<String> output(HostResult result, String command, int occurrence) {
        List<String> out = new ArrayList<>();
        int seen = -1;
        for (String line : result.log().lines().toList()) {
            if (line.startsWith("[session] ")) {
                if (seen == occurrence) {
                    break;
                }
                if (line.equals("[session] " + command)) {
                    seen++;
                }
            } else if (seen == occurrence) {
                out.add(line);
            }
        }
        return out;
    }

    /** config/gpushift-client.toml as it is on disk. */
    static Config config(Path gameDir) throws IOException {
        return new TomlParser().parse(Files.readString(gameDir.resolve("config/gpushift-client.toml")));
    }
}
