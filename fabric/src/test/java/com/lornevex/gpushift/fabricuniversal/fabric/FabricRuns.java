package com.lornevex.gpushift.fabricuniversal.fabric;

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
final class FabricRuns {
    private FabricRuns() {
    }

    static HostResult run(Path gameDir, String... script) {
        return Host.run("fabric", List.of(script), gameDir, Set.of());
    }

    /** Writes the config file first (fields left out keep their defaults), then plays the script. */
    static HostResult runWithConfig(Path gameDir, String config, String... script) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/gpushift-client.json"), config);
        return run(gameDir, script);
    }

    /** The count a `rendered` line gives for one kind of thing drawn (0 when none was drawn). */
    static int rendered(String output, String kind) {
        Matcher matcher = Pattern.compile("[{ ]" + kind + "=(\\d+)").matcher(output);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** What each occurrence of a session command printed (the log lines up to the next session command), in order. */
    static List<String> outputs(HostResult result, String command) {
        List<String> outputs = new ArrayList<>();
        StringBuilder current = null;
        for (String line : result.log().lines().toList()) {
            if (line.startsWith("[session] ")) {
                if (current != null) {
                    outputs.add(current.toString());
                }
                current = line.equals("[session] " + command) ? new StringBuilder() : null;
            } else if (current != null) {
                current.append(line).append('\n');
            }
        }
        if (current != null) {
            outputs.add(current.toString());
        }
        return outputs;
    }

    static JsonObject config(Path gameDir) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/gpushift-client.json"))).getAsJsonObject();
    }
}
