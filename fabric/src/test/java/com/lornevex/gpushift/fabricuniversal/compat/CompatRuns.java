package com.lornevex.gpushift.fabricuniversal.compat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;
import standin.host.HostResult;

/** Plays a session through the host with the Fabric start and the other mods given, after writing the config it starts from. */
final class CompatRuns {
    private CompatRuns() {
    }

    static HostResult run(Path gameDir, String config, Set<String> mods, String... script) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gpushift-client.json"), config);
        return Host.run("fabric", List.of(script), gameDir, mods);
    }

    /** The last overlay line "BE a/b | Frame c/d" as {a, b, c, d}: block entities skipped and protected, item frames skipped and protected. */
    static int[] budgetCounts(HostResult result) {
        Matcher matcher = Pattern.compile("\\[overlay\\] BE (\\d+)/(\\d+) \\| Frame (\\d+)/(\\d+)").matcher(result.log());
        int[] counts = null;
        while (matcher.find()) {
            counts = new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4))};
        }
        if (counts == null) {
            throw new AssertionError(result.log());
        }
        return counts;
    }

    /** The lines the session printed with this prefix, prefix removed. */
    static List<String> lines(HostResult result, String prefix) {
        return result.log().lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }
}
