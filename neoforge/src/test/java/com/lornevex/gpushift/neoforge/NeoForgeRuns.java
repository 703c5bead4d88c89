package com.lornevex.gpushift.neoforge;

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

/** Plays a session script through the host with the NeoForge start, and reads back what it printed and wrote. */
final class NeoForgeRuns {
    // Dock buttons of the Beta Desktop in the host's 640x360 GUI: Settings, Benchmark, GPU, Block Entities, Auto Tune, Preferences.
    static final String DOCK_SETTINGS = "click 618 94";
    static final String DOCK_BENCHMARK = "click 618 122";
    static final String DOCK_GPU = "click 618 150";
    static final String DOCK_BLOCK_ENTITIES = "click 618 178";
    static final String DOCK_AUTOTUNE = "click 618 206";
    static final String DOCK_PREFERENCES = "click 618 248";

    // Ticks due are run at the start of the next frame, so waits in the scripts end with "frames 1".

    private NeoForgeRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("neoforge", List.of(script), gameDir, Set.of());
    }

    /** The lines the session printed with this prefix, prefix removed. */
    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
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

    /** Writes config/gpushift-client.toml before a first start (the values not given are filled in with their defaults). */
    static void prepareConfig(Path gameDir, String... lines) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.write(gameDir.resolve("config/gpushift-client.toml"), List.of(lines));
    }

    /** config/gpushift-client.toml as it is on disk. */
    static Config config(Path gameDir) throws IOException {
        return new TomlParser().parse(Files.readString(gameDir.resolve("config/gpushift-client.toml")));
    }
}
