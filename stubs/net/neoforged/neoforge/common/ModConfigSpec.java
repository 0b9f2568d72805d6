// Stand-in for NeoForge's ModConfigSpec: values with defaults and ranges, read from and saved to a TOML
// file through night-config. Values can't be read before the spec is loaded, as in NeoForge.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sections;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sections) {
        this.values = values;
        this.sections = sections;
    }

    public List<ConfigValue<?>> getValues() { return values; }
    public Map<List<String>, String> getSections() { return sections; }
    public boolean isLoaded() { return file != null; }

    /** Reads the file (written with defaults when missing); missing or invalid entries take their default and are saved. */
    public synchronized void load(Path path) {
        file = path;
        boolean corrected = !Files.exists(path);
        CommentedConfig read = corrected ? TomlFormat.newConfig() : new TomlParser().parse(path, (f, c) -> false);
        for (ConfigValue<?> value : values) corrected |= !value.read(read.get(value.path));
        if (corrected) save();
    }

    public synchronized void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value before config is loaded");
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        sections.forEach((path, comment) -> {
            out.set(path, TomlFormat.newConfig(LinkedHashMap::new));
            if (comment != null) out.setComment(path, comment);
        });
        for (ConfigValue<?> value : values) {
            Object raw = value.value instanceof Enum<?> e ? e.name() : value.value;
            out.set(value.path, raw);
            if (value.comment != null) out.setComment(value.path, value.comment);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sections = new LinkedHashMap<>();
        private String comment;
        private String translation;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        /**
         * The name becomes one path part as given, where NeoForge splits a dotted name into nested
         * sections; a pending translation key is not used or cleared here, so it passes to the
         * next value.
         */
        public Builder push(String name) {
            path.add(name);
            sections.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            // Popping with an empty path throws IndexOutOfBoundsException here, where NeoForge
            // throws IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * As with push, a dotted name stays one TOML key instead of being split into nested parts.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, Boolean.class::isInstance, v -> (Boolean) v);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue,
                    v -> v instanceof Number n && n.longValue() == n.doubleValue() && n.longValue() >= min && n.longValue() <= max,
                    v -> ((Number) v).intValue());
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue,
                    v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    v -> ((Number) v).doubleValue());
        }

        /**
         * Only an exact constant name string is accepted, case-sensitive; NeoForge's default enum
         * lookup ignores case.
         */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            return add(new EnumValue<>(), name, defaultValue,
                    v -> v instanceof String s && java.util.Arrays.stream(type.getEnumConstants()).anyMatch(e -> e.name().equals(s)),
                    v -> Enum.valueOf(type, (String) v));
        }

        private <T, V extends ConfigValue<T>> V add(V added, String name, T defaultValue, Predicate<Object> valid, Function<Object, T> convert) {
            final ConfigValue<T> value = added;
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = List.copyOf(full);
            value.defaultValue = defaultValue;
            value.value = defaultValue;
            value.valid = valid;
            value.convert = convert;
            value.comment = comment;
            value.translation = translation;
            comment = null;
            translation = null;
            values.add(value);
            return added;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sections));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private ModConfigSpec spec;
        private List<String> path;
        private T defaultValue;
        private T value;
        private Predicate<Object> valid;
        private Function<Object, T> convert;
        private String comment;
        private String translation;

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public String getTranslationKey() { return translation; }

        public T get() {
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }

        public void set(T newValue) {
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded");
            value = newValue;
        }

        /** False when the raw value was missing or invalid and the default was taken. */
        private boolean read(Object raw) {
            boolean ok = raw != null && valid.test(raw);
            value = ok ? convert.apply(raw) : defaultValue;
            return ok;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {}

    public static class IntValue extends ConfigValue<Integer> {}

    public static class DoubleValue extends ConfigValue<Double> {}

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {}
}
