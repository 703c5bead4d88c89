// Stand-in for Minecraft's MutableComponent (Mojang names): literal or translated text with appended parts.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(this.key == null ? this.text : translate());
        for (Component sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String pattern = language().getOrDefault(this.key, this.key);
        Object[] plain = new Object[this.args.length];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = this.args[i] instanceof Component component ? component.getString() : this.args[i];
        }
        try {
            return String.format(pattern, plain);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    /**
     * The game looks keys up in the language its language manager loaded; this stub reads every
     * gpushift en_us.json on the class path once, and a later file overwrites an earlier one's
     * keys.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> entries = new HashMap<>();
            try {
                ClassLoader loader = MutableComponent.class.getClassLoader();
                for (URL url : Collections.list(loader.getResources("assets/gpushift/lang/en_us.json"))) {
                    try (InputStream in = url.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException exception) {
                throw new java.io.UncheckedIOException(exception);
            }
            language = entries;
        }
        return language;
    }
}
