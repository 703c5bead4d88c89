// Stand-in host core: the mod's metadata as its loader reads it (neoforge.mods.toml, mods.toml or fabric.mod.json).
package standin.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * @param file        the metadata file read ("META-INF/neoforge.mods.toml", "META-INF/mods.toml" or "fabric.mod.json")
 * @param modId       the first mod's id
 * @param mixinConfigs the mixin config resources it lists
 * @param entrypoints fabric's entrypoints (key -> class or Class::member names); empty for neoforge/forge
 * @param roots       the class path entries (directories or jars) that hold the metadata file
 */
public record ModMetadata(String file, String modId, List<String> mixinConfigs, Map<String, List<String>> entrypoints, List<Path> roots) {
    public static String fileFor(String loader) {
        return switch (loader) {
            case "neoforge" -> "META-INF/neoforge.mods.toml";
            case "forge" -> "META-INF/mods.toml";
            case "fabric" -> "fabric.mod.json";
            default -> throw new IllegalArgumentException("unknown loader: " + loader);
        };
    }

    public static ModMetadata read(String loader, ClassLoader classLoader) throws IOException {
        String file = fileFor(loader);
        List<URL> urls = java.util.Collections.list(classLoader.getResources(file));
        if (urls.isEmpty()) {
            throw new IOException(file + " is not on the class path");
        }
        List<Path> roots = new ArrayList<>();
        for (URL url : urls) {
            roots.add(root(url, file));
        }
        List<String> mixins = new ArrayList<>();
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        String modId;
        // Only the first metadata file found on the class path is parsed, although roots lists
        // every one. A real loader reads each mod's file.
        try (InputStream in = urls.get(0).openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (loader.equals("fabric")) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                modId = json.get("id").getAsString();
                if (json.has("mixins")) {
                    for (JsonElement e : json.getAsJsonArray("mixins")) {
                        mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                    }
                }
                if (json.has("entrypoints")) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                        List<String> values = new ArrayList<>();
                        for (JsonElement v : e.getValue().getAsJsonArray()) {
                            values.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
                        }
                        entrypoints.put(e.getKey(), List.copyOf(values));
                    }
                }
            } else {
                Config toml = new TomlParser().parse(text);
                List<Config> mods = toml.getOrElse("mods", List.of());
                modId = mods.isEmpty() ? null : mods.get(0).get("modId");
                for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) {
                    mixins.add(mixin.get("config"));
                }
            }
        }
        return new ModMetadata(file, modId, mixins.stream().distinct().toList(), java.util.Collections.unmodifiableMap(entrypoints), List.copyOf(roots));
    }

    private static Path root(URL url, String file) throws IOException {
        String s = url.toString();
        try {
            if (s.startsWith("jar:")) {
                return Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI());
            }
            return Paths.get(new URL(s.substring(0, s.length() - file.length())).toURI());
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Names of the classes in the mod's class path entries that carry the annotation, read with ASM without loading them. */
    public List<String> annotatedClasses(String annotationDescriptor) throws IOException {
        String desc = annotationDescriptor.startsWith("L") && annotationDescriptor.endsWith(";")
            ? annotationDescriptor : "L" + annotationDescriptor.replace('.', '/') + ";";
        List<String> found = new ArrayList<>();
        for (Path root : this.roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                        scan(Files.readAllBytes(p), desc, found);
                    }
                }
            } else {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                scan(in.readAllBytes(), desc, found);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void scan(byte[] bytes, String desc, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(desc) && !found.contains(reader.getClassName().replace('/', '.'))) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
