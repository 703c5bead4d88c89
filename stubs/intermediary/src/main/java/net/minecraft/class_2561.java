// Stand-in for Minecraft's Component (intermediary class_2561): only what GpuShift calls. Translations come from the mods' lang files.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class class_2561 {
    private static Map<String, String> lang;
    private final StringBuilder text;

    private class_2561(String text) {
        this.text = new StringBuilder(text);
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(translate(key).replace("%%", "%"));
    }

    public static class_2561 method_43469(String key, Object... args) {
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof class_2561 component ? component.getString() : String.valueOf(args[i]);
        }
        // The text is formatted once, at creation, from the English lang entry, whereas Minecraft
        // resolves a translatable key against the current language when the text is read. A
        // pattern that String.format rejects yields the bare pattern.
        String pattern = translate(key);
        try {
            return new class_2561(String.format(Locale.ROOT, pattern, strings));
        } catch (RuntimeException exception) {
            return new class_2561(pattern);
        }
    }

    public class_2561 method_10852(class_2561 other) {
        this.text.append(other.getString());
        return this;
    }

    public String getString() {
        return this.text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized String translate(String key) {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream("assets/gpushift/lang/en_us.json")) {
                if (in != null) {
                    lang.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType()));
                }
            } catch (Exception ignored) {
                // No lang file: keys stay untranslated, as in the game.
            }
        }
        return lang.getOrDefault(key, key);
    }
}
