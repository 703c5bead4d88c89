package com.lornevex.gpushift.fabricuniversal.fabric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session script through the host with the Fabric start, and reads what it left. */
public final class FabricRuns {
    // Dock buttons of the Beta Desktop in the host's 640x360 GUI: Settings, Benchmark, GPU, Block Entities, Auto Tune, Preferences.
    public static final String DOCK_SETTINGS = "click 618 94";
    public static final String DOCK_BENCHMARK = "click 618 122";
    public static final String DOCK_GPU = "click 618 150";
    public static final String DOCK_BLOCK_ENTITIES = "click 618 178";
    public static final String DOCK_AUTOTUNE = "click 618 206";
    /**
     * The Preferences button sits 42 below Auto Tune, not 28 like the steps between the others, so
     * it is not on the same grid.
     */
    public static final String DOCK_PREFERENCES = "click 618 248";

    /** A steady scene for {@link #prepareConfig}: the particle budget at 100 %, adaptive mode off and the quick setup already shown. */
    public static final String STEADY = "{\"adaptiveMode\": false, \"particleBudgetScale\": 1.0, \"quickSetupShown\": true}";

    private FabricRuns() {
    }

    /** Plays the script with no other mods. */
    public static HostResult run(Path gameDir, String... script) {
        // No other mods: an empty set.
        return run(gameDir, Set.of(), script);
    }

    /** Plays the script with the other mods given. */
    public static HostResult run(Path gameDir, Set<String> mods, String... script) {
        // "fabric" selects the Fabric start in the host.
        return Host.run("fabric", List.of(script), gameDir, mods);
    }

    /** Writes config/gpushift-client.json before a start (fields left out keep their defaults). */
    public static void prepareConfig(Path gameDir, String config) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // Written raw and overwriting any earlier file, so tests can also store broken JSON on
        // purpose.
        Files.writeString(gameDir.resolve("config/gpushift-client.json"), config);
    }

    /** The count a `rendered` line gives for one kind of thing drawn (0 when none was drawn). */
    public static int rendered(String output, String kind) {
        // "[{ ]" requires the kind to start right after '{' or a space. "SmokeParticle" therefore
        // does not match inside "BigSmokeParticle=3". Only the first match counts.
        Matcher matcher = Pattern.compile("[{ ]" + kind + "=(\\d+)").matcher(output);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** What each occurrence of a session command printed (the log lines up to the next session command), in order. */
    public static List<String> outputs(HostResult result, String command) {
        List<String> outputs = new ArrayList<>();
        StringBuilder current = null;
        for (String line : result.log().lines().toList()) {
            // Any session line closes the capture in progress. Only an exact match of the whole
            // line opens a new one, so "overlay" never captures "overlay x".
            if (line.startsWith("[session] ")) {
                if (current != null) {
                    outputs.add(current.toString());
                }
                current = line.equals("[session] " + command) ? new StringBuilder() : null;
            } else if (current != null) {
                current.append(line).append('\n');
            }
        }
        // The last command's output runs to the end of the log. A command that never ran gives an
        // empty list, and get(0) on it throws.
        if (current != null) {
            outputs.add(current.toString());
        }
        return outputs;
    }

    /** The lines the session printed that start with this prefix, prefix kept. */
    public static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).toList();
    }

    /** The last overlay line "BE a/b | Frame c/d" as {a, b, c, d}: block entities skipped and protected, item frames skipped and protected. */
    public static int[] budgetCounts(HostResult result) {
        Matcher matcher = Pattern.compile("\\[overlay\\] BE (\\d+)/(\\d+) \\| Frame (\\d+)/(\\d+)").matcher(result.log());
        int[] counts = null;
        // Every match overwrites the one before, so the last overlay print wins.
        while (matcher.find()) {
            counts = new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))};
        }
        if (counts == null) {
            // With no such overlay line at all, the test fails and shows the whole log.
            throw new AssertionError(result.log());
        }
        return counts;
    }

    /** config/gpushift-client.json as it is on disk. */
    public static JsonObject config(Path gameDir) throws Exception {
        // Throws if the file is absent or is not a JSON object.
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/gpushift-client.json"))).getAsJsonObject();
    }
}
