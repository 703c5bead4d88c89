// Stand-in for NeoForge's ModConfigSpec: keeps the values in a TOML file through NightConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return this.file != null;
    }

    public void save() {
        for (ConfigValue<?> value : this.values) {
            this.file.set(value.path, value.raw());
            this.file.setComment(value.path, " " + value.comment);
        }
        this.file.save();
    }

    /** Called by the stand-in loader: reads the file, fills in defaults for missing or bad values, writes it back when needed. */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(path).preserveInsertionOrder().sync().build();
        boolean exists = Files.exists(path);
        if (exists) {
            config.load();
        }
        boolean corrected = !exists;
        for (ConfigValue<?> value : this.values) {
            corrected |= !value.read(config.get(value.path));
        }
        this.file = config;
        if (corrected) {
            save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * The key is dropped here, where NeoForge's builder keeps it for the value's entry on its
         * config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, raw -> raw instanceof String text ? text : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(this.values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = this.comment;
            this.comment = "";
            this.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        private final T defaultValue;
        private final Function<Object, T> parser;
        String comment;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        /**
         * Before load this returns the default, where NeoForge's get refuses to read a value until
         * its config is loaded.
         */
        public T get() {
            return this.value;
        }

        /**
         * Only the field changes here, with no check that a config is loaded. NeoForge's set
         * writes the value into the loaded config; in this stub the file sees it only on the next
         * save.
         */
        public void set(T value) {
            this.value = value;
        }

        Object raw() {
            return this.value instanceof Enum<?> constant ? constant.name() : this.value;
        }

        boolean read(Object raw) {
            T parsed = raw == null ? null : this.parser.apply(raw);
            this.value = parsed == null ? this.defaultValue : parsed;
            return parsed != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean bool ? bool : null);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Number number && inRange(number.doubleValue(), min, max) ? number.intValue() : null);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number number && inRange(number.doubleValue(), min, max) ? number.doubleValue() : null);
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, raw -> parse(defaultValue.getDeclaringClass(), raw));
        }

        private static <E extends Enum<E>> E parse(Class<E> type, Object raw) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(String.valueOf(raw))) {
                    return constant;
                }
            }
            return null;
        }
    }

    private static boolean inRange(double value, double min, double max) {
        return value >= min && value <= max;
    }
}
