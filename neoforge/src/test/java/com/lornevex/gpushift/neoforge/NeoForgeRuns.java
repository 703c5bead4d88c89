package com.lornevex.gpushift.neoforge;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session script through the host with the NeoForge or Forge start, and reads back what it printed and wrote. */
public final class NeoForgeRuns {
    // Dock buttons of the Beta Desktop in the host's 640x360 GUI: Settings, Benchmark, GPU, Block Entities, Auto Tune, Preferences.
    public static final String DOCK_SETTINGS = "click 618 94";
    /**
     * Dock rows are 28 units apart (94, 122, ... 206). Preferences sits 42 below Auto Tune, at
     * 248.
     */
    public static final String DOCK_BENCHMARK = "click 618 122";
    public static final String DOCK_GPU = "click 618 150";
    public static final String DOCK_BLOCK_ENTITIES = "click 618 178";
    public static final String DOCK_AUTOTUNE = "click 618 206";
    public static final String DOCK_PREFERENCES = "click 618 248";

    /** A steady scene for {@link #prepareConfig}: the particle budget at 100 %, adaptive mode off and the quick setup already shown. */
    public static final String STEADY = "adaptiveMode = false\nparticleBudgetScale = 1.0\nquickSetupShown = true";

    // Ticks due are run at the start of the next frame, so waits in the scripts end with "frames 1".

    private NeoForgeRuns() {
    }

    /** Plays the script with the NeoForge start and no other mods. */
    public static HostResult run(Path gameDir, String... script) {
        // Set.of() means no other mods are loaded beside this one.
        return run("neoforge", gameDir, Set.of(), script);
    }

    /** Plays the script with the given start ("neoforge" or "forge") and the other mods given. */
    public static HostResult run(String loader, Path gameDir, Set<String> mods, String... script) {
        return Host.run(loader, List.of(script), gameDir, mods);
    }

    /** The lines the session printed that start with this prefix, prefix kept. */
    public static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).toList();
    }

    /** What the n-th (0-based) run of a session command printed, up to the next command. */
    public static List<String> output(HostResult result, String command, int occurrence) {
        // The command echo lines start with "[session] ". Everything printed before the first echo
        // is never returned. An occurrence that never ran also gives an empty list, the same as a
        // command that printed nothing.
        List<String> out = new ArrayList<>();
        int seen = -1;
        for (String line : result.log().lines().toList()) {
            if (line.startsWith("[session] ")) {
                // The next command echo ends the wanted output.
                if (seen == occurrence) {
                    break;
                }
                // Exact match: "[session] overlay" counts, while a longer command starting with
                // "overlay" does not.
                if (line.equals("[session] " + command)) {
                    seen++;
                }
            } else if (seen == occurrence) {
                out.add(line);
            }
        }
        return out;
    }

    /** Skipped/protected counters of an overlay line ("Part", "Ent", "BE" or "Frame"). */
    public static int[] counter(List<String> overlay, String name) {
        for (String line : overlay) {
            // Frame counters follow "| " inside a line; the others start the line. "[overlay] Part
            // 12/3" gives {12, 3}.
            Matcher matcher = Pattern.compile((name.equals("Frame") ? ".*\\| " : "\\[overlay\\] ") + name + " (\\d+)/(\\d+)").matcher(line);
            if (matcher.find()) {
                return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
            }
        }
        // An AssertionError, so a missing counter fails the calling test.
        throw new AssertionError(name + " counters not in " + overlay);
    }

    /** Writes config/gpushift-client.toml before a start (the values not given are filled in with their defaults). */
    public static void prepareConfig(Path gameDir, String... lines) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // Files.write replaces any file already there, one list entry per line.
        Files.write(gameDir.resolve("config/gpushift-client.toml"), List.of(lines));
    }

    /** config/gpushift-client.toml as it is on disk. */
    public static Config config(Path gameDir) throws IOException {
        return new TomlParser().parse(Files.readString(gameDir.resolve("config/gpushift-client.toml")));
    }
}
