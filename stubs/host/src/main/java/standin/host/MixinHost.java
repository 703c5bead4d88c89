// Stand-in host core: starts Mixin once per JVM, adds the mod's mixin configs and prints the audit of each run.
package standin.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

final class MixinHost {
    /** Configs added, by name (Mixins.getConfigs() forgets them once they are selected). */
    private static final Map<String, Config> ADDED = new LinkedHashMap<>();
    private static boolean started;

    private MixinHost() {
    }

    /** Bootstrap (once), add configs not added yet, go to DEFAULT (once). */
    static synchronized void setup(List<String> configs) throws Exception {
        if (!started) {
            MixinBootstrap.init();
        }
        for (String config : configs) {
            if (!ADDED.containsKey(config)) {
                Mixins.addConfiguration(config);
                for (Config added : Mixins.getConfigs()) {
                    ADDED.putIfAbsent(added.getName(), added);
                }
            }
        }
        if (!started) {
            // gotoPhase is not public, so the host steps through INIT to DEFAULT by reflection. In
            // a real launch, the launcher moves the phases as it starts.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            started = true;
        }
        if (HostMixinService.transformer == null) {
            throw new IllegalStateException("Mixin offered no transformer factory");
        }
    }

    /** Run the audit, load every target in this run's loader, then print what applied. */
    static void audit(Host host, List<String> configs, ClassLoader loader) {
        MixinEnvironment.getCurrentEnvironment().audit();
        for (String name : configs) {
            Config config = ADDED.get(name);
            if (config != null) {
                for (String target : new TreeSet<>(config.getConfig().getTargets())) {
                    try {
                        Class.forName(target, false, loader);
                    } catch (Throwable e) {
                        host.print("[mixin audit] could not load target " + target + ": " + e);
                    }
                }
            }
        }
        int total = 0;
        int applied = 0;
        List<String> names = new ArrayList<>();
        for (String config : configs) {
            String pkg = declared(config, names);
            for (String name : names) {
                total++;
                String mixin = pkg + name;
                Set<String> targets = HostMixinService.APPLIED.get(config + ":" + name);
                if (targets != null && !targets.isEmpty()) {
                    applied++;
                    host.print("[mixin audit] " + config + ": " + mixin + " applied to " + String.join(", ", new TreeSet<>(targets)));
                } else {
                    host.print("[mixin audit] " + config + ": " + mixin + " NOT applied");
                }
            }
        }
        host.print("[mixin audit] " + applied + " of " + total + " mixins applied from " + configs.size() + " configs");
    }

    /** Fills names with the client-side mixins a config lists ("mixins" and "client"); returns its package with a dot. */
    private static String declared(String config, List<String> names) {
        names.clear();
        try (InputStream in = HostMixinService.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) {
                return "";
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.has("package") ? json.get("package").getAsString() + "." : "";
            for (String key : List.of("mixins", "client")) {
                if (json.get(key) instanceof JsonArray array) {
                    for (JsonElement e : array) {
                        names.add(e.getAsString());
                    }
                }
            }
            return pkg;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read mixin config " + config, e);
        }
    }
}
