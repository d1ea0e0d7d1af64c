// Stand-in for Paper's API: the options of a YAML configuration that bStats sets.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final YamlConfiguration configuration;

    YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    public YamlConfigurationOptions header(String header) {
        configuration.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        configuration.copyDefaults = copyDefaults;
        return this;
    }
}
