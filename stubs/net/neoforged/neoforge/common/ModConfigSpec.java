// Stand-in for NeoForge's ModConfigSpec (NeoForge is not served by a registry here): the values that a config
// defines, each with its default, comment and check. The TOML file work is handed on to night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedFileConfig config;

    private ModConfigSpec() {
    }

    /**
     * Reads the file (a missing one counts as empty), puts the default back for each value that is missing, of
     * the wrong type, out of its range or failing its check, writes every comment and saves. A file that is not
     * valid TOML throws, and the values loaded before stay in use.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        loaded.load();
        for (ConfigValue<?> value : values) {
            if (!value.check.test(loaded.get(value.path))) {
                loaded.set(value.path, value.defaultValue);
            }
            loaded.setComment(value.path, value.comment);
        }
        config = loaded;
        save();
    }

    public void save() {
        loaded().save();
    }

    private CommentedFileConfig loaded() {
        if (config == null) {
            throw new IllegalStateException("The config has not been loaded yet");
        }
        return config;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> sections = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            sections.add(name);
            return this;
        }

        public Builder push(List<String> names) {
            sections.addAll(names);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                sections.remove(sections.size() - 1);
            }
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, name, defaultValue, raw -> raw instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(this, name, defaultValue, raw -> raw != null && validator.test(raw)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, name, defaultValue,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, name, defaultValue,
                    raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(this, name, defaultValue, raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> check;

        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> check) {
            this.spec = builder.spec;
            this.path = new ArrayList<>(builder.sections);
            this.path.add(name);
            this.defaultValue = defaultValue;
            this.comment = builder.comment;
            this.check = check;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /**
         * In this stub, get reads the loaded file on each call, so a changed value shows at once.
         * NeoForge's ConfigValue instead caches the value after the first get until the config is
         * loaded again.
         */
        public T get() {
            return convert(spec.loaded().get(path));
        }

        public void set(T value) {
            spec.loaded().set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, Boolean defaultValue, Predicate<Object> check) {
            super(builder, name, defaultValue, check);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, Integer defaultValue, Predicate<Object> check) {
            super(builder, name, defaultValue, check);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, Double defaultValue, Predicate<Object> check) {
            super(builder, name, defaultValue, check);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
