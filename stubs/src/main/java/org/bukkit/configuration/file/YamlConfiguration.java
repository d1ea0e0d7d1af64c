// Stand-in for Paper's API: a file configuration read and written as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfigurationOptions options() {
        return new YamlConfigurationOptions(this);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Parse errors from SnakeYAML escape to the caller here, whereas the real method catches
        // them and logs them.
        config.load(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader));
        return config;
    }

    public void loadFromString(String contents) {
        // The real method reads a leading comment block back as the header; this stub drops
        // comments.
        load(new Yaml(new SafeConstructor(new LoaderOptions())).load(contents));
    }

    private void load(Object loaded) {
        map.clear();
        // A top level that is not a map leaves the configuration empty with no error; the real
        // class throws InvalidConfigurationException.
        if (loaded instanceof Map<?, ?> values) {
            values.forEach((k, v) -> set(String.valueOf(k), v));
        }
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = toMap();
        if (copyDefaults && defaults != null) {
            defaults.getValues(true).forEach((path, value) -> {
                if (!(value instanceof ConfigurationSection) && !isSet(path)) {
                    set(path, value);
                }
            });
            values = toMap();
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        options.setAllowUnicode(true);
        String body = values.isEmpty() ? "" : new Yaml(new Representer(options), options).dump(values);
        if (header == null || header.isEmpty()) {
            return body;
        }
        StringBuilder out = new StringBuilder();
        for (String line : header.split("\n", -1)) {
            out.append("# ").append(line).append('\n');
        }
        return out.append('\n').append(body).toString();
    }
}
