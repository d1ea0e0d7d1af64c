package norveto.premiumAdvancements.config;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

/**
 * Validates config.yml and repairs the values the plugin cannot start with.
 *
 * Checks:
 * - config.yml exists
 * - the configured language has a file in languages/ (else "en")
 * - database.type is sqlite, mysql or mariadb (else "sqlite")
 */
public class ConfigManager {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_DATABASE = "sqlite";
    private static final Set<String> DATABASE_TYPES = Set.of("sqlite", "mysql", "mariadb");

    private final Plugin plugin;

    /**
     * Creates a new ConfigManager.
     *
     * @param plugin The plugin instance
     */
    public ConfigManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Makes sure config.yml exists and holds usable values.
     * Repaired values are saved to config.yml and the config is reloaded.
     */
    public void validateAndRepairConfigs() {
        // Writes the bundled config.yml only when the file is absent, so an existing file keeps
        // its values.
        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();
        boolean repaired = false;

        // Language
        String configured = config.getString("language", DEFAULT_LANGUAGE);
        // A missing or blank value becomes "en". Otherwise it is trimmed and lowercased, so " DE "
        // looks for languages/de.yml. The normalized form is not written back unless the file is
        // missing.
        String language = configured == null || configured.isBlank()
                ? DEFAULT_LANGUAGE : configured.trim().toLowerCase(Locale.ROOT);
        File languageFile = new File(new File(plugin.getDataFolder(), "languages"), language + ".yml");
        if (!languageFile.isFile()) {
            // When en.yml itself is missing the setting is left unchanged, because "en" is already
            // the fallback.
            if (!DEFAULT_LANGUAGE.equals(language)) {
                plugin.getLogger().warning(ConsoleColors.warning("Language '" + configured + "' has no file in languages/"));
                plugin.getLogger().warning(ConsoleColors.arrow("Language set to \u001b[33men\u001b[0m"));
                config.set("language", DEFAULT_LANGUAGE);
                repaired = true;
            } else {
                plugin.getLogger().warning(ConsoleColors.warning("languages/en.yml not found, the bundled copy will be used"));
            }
        }

        // Database type
        String databaseType = config.getString("database.type", DEFAULT_DATABASE);
        // The match ignores case, so "MySQL" passes and is kept as written. Null or any other
        // value is replaced with "sqlite".
        if (databaseType == null || !DATABASE_TYPES.contains(databaseType.toLowerCase(Locale.ROOT))) {
            plugin.getLogger().warning(ConsoleColors.warning("Invalid database type '" + databaseType + "'"));
            plugin.getLogger().warning(ConsoleColors.arrow("Database type set to \u001b[33msqlite\u001b[0m"));
            config.set("database.type", DEFAULT_DATABASE);
            repaired = true;
        }

        // The file is written only when something changed. Reloading makes later getConfig() calls
        // read the saved file.
        if (repaired) {
            plugin.saveConfig();
            plugin.reloadConfig();
            plugin.getLogger().info(ConsoleColors.success("Configuration repaired and saved"));
        } else {
            plugin.getLogger().info(ConsoleColors.success("Configuration validated"));
        }
    }
}
