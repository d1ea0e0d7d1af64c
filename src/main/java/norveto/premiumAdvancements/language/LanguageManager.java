package norveto.premiumAdvancements.language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

/**
 * Loads the message file of the configured language and formats messages.
 *
 * The language comes from the {@code language} key of config.yml ("en" by default).
 * Its file is read from {@code languages/<language>.yml} in the data folder; when that
 * file is missing, the copy bundled in the jar is used, and then English.
 */
public class LanguageManager {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String MISSING_PREFIX = "§cMissing message: ";

    private final Plugin plugin;
    private FileConfiguration messages;
    private String currentLanguage;

    /**
     * Creates the language manager and loads the configured language.
     *
     * @param plugin The plugin instance
     */
    public LanguageManager(Plugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Reads the configured language and its file again.
     * The config itself must already have been reloaded by the caller.
     */
    public void reload() {
        load();
    }

    private void load() {
        String language = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        // A null or blank setting becomes "en". Otherwise the value is trimmed and lower-cased
        // with the root locale, so " FR " looks for languages/fr.yml whatever the platform locale
        // is.
        language = language == null || language.isBlank() ? DEFAULT_LANGUAGE : language.trim().toLowerCase(Locale.ROOT);

        FileConfiguration loaded = loadLanguage(language);
        if (loaded != null) {
            messages = loaded;
            currentLanguage = language;
            plugin.getLogger().info(ConsoleColors.arrow("Language loaded: \u001b[33m" + language.toUpperCase() + "\u001b[0m"));
            return;
        }

        // English is retried only when another language failed. When "en" itself failed there is
        // nothing left to try, and loaded stays null.
        if (!language.equals(DEFAULT_LANGUAGE)) {
            plugin.getLogger().warning(ConsoleColors.warning("Language file languages/" + language + ".yml not found"));
            plugin.getLogger().warning(ConsoleColors.arrow("Falling back to \u001b[33mEN\u001b[0m"));
            loaded = loadLanguage(DEFAULT_LANGUAGE);
        }

        // This reports "en" even when no file was found at all. It names the language that was
        // aimed for, not one that was read.
        currentLanguage = DEFAULT_LANGUAGE;
        if (loaded != null) {
            messages = loaded;
        } else {
            // An empty configuration keeps messages non-null, so every getMessage call returns the
            // missing marker instead of failing.
            messages = new YamlConfiguration();
            plugin.getLogger().severe(ConsoleColors.error("No language file found (languages/" + DEFAULT_LANGUAGE + ".yml)!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Messages will show as missing"));
        }
    }

    /**
     * Loads a language from the data folder, or else from the jar.
     *
     * @param language The language code
     * @return The messages, or null when neither file exists
     */
    private FileConfiguration loadLanguage(String language) {
        String path = "languages/" + language + ".yml";

        File file = new File(plugin.getDataFolder(), path);
        // A file in the data folder wins over the jar copy, so edits on the server override the
        // bundled text.
        if (file.isFile()) {
            return YamlConfiguration.loadConfiguration(file);
        }

        InputStream stream = plugin.getResource(path);
        if (stream == null) {
            return null;
        }
        // Closing the reader also closes the resource stream from the jar.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            plugin.getLogger().info(ConsoleColors.arrow("Using bundled " + path));
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to read bundled " + path + ": " + e.getMessage()));
            return null;
        }
    }

    /**
     * Gets a message, with its placeholders replaced and its & colour codes translated.
     *
     * @param key   The message key (e.g. "messages.deleted")
     * @param pairs Placeholder/value pairs, e.g. "{title}", title, "{player}", name
     * @return The formatted message, or a visible marker naming the key when it is missing
     */
    public String getMessage(String key, String... pairs) {
        Object value = messages.get(key);
        String message;
        // A list value is joined with newlines: ['a', 'b'] becomes "a\nb".
        if (value instanceof List<?> list) {
            StringBuilder builder = new StringBuilder();
            for (Object line : list) {
                if (builder.length() > 0) builder.append('\n');
                builder.append(line);
            }
            message = builder.toString();
        } else if (value != null && !messages.isConfigurationSection(key)) {
            message = String.valueOf(value);
        } else {
            return MISSING_PREFIX + key;
        }

        if (pairs != null) {
            // Pairs are read two at a time, and a trailing odd entry is ignored. A null
            // placeholder is skipped, and a null value replaces with empty text. Replacements run
            // in order, so a value that contains a later placeholder is replaced as well.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i] == null) continue;
                message = message.replace(pairs[i], pairs[i + 1] != null ? pairs[i + 1] : "");
            }
        }

        // This runs after the replacements, so '&' codes inside placeholder values are translated
        // too.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Gets the chat prefix of the plugin.
     *
     * @return The formatted prefix
     */
    public String getPrefix() {
        return getMessage("prefix");
    }

    /**
     * Gets the code of the language in use (e.g. "en").
     *
     * @return The language code
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }
}
