/*
 * Brings the plugin's YAML files on disk in line with the versions bundled in the plugin jar,
 * logging each step with colored console output. updateAllConfigs drives the run: config.yml and
 * adv-gui.yml get missing keys merged in from the bundled defaults, and their comments are copied
 * back in; each language file is replaced whole by the bundled copy if its key set differs. Each
 * changed file is backed up first, and the per-file counts are gathered into shared maps that
 * printUpdateReport then sums. needsUpdate and markAsUpdated track the last applied plugin version
 * in a marker file. cleanOldBackups trims the backup folder.
 */
package norveto.premiumAdvancements.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.util.ConsoleColors;

public class ConfigUpdater {

    private final Plugin plugin;
    private final File backupFolder;
    private final File languagesFolder;
    /**
     * Keyed by the name used in the report: plain for top-level files, prefixed with "languages/"
     * for language files. The value is the number of flattened key paths added.
     */
    private final Map<String, Integer> addedKeys = new LinkedHashMap<>();
    /**
     * Only language updates write here. The report reads it only through entries of addedKeys, so
     * each entry needs a matching addedKeys entry to be shown.
     */
    private final Map<String, Integer> removedKeys = new LinkedHashMap<>();
    /**
     * Holds bare file names without the "languages/" prefix. updateAllConfigs does not clear it,
     * so hasUpdates and getUpdatedFiles reflect every run made on this instance.
     */
    private final Set<String> updatedFiles = new LinkedHashSet<>();
    /**
     * The pattern has one-second resolution. Two backups of the same file made within the same
     * second get the same name, and REPLACE_EXISTING makes the later copy overwrite the earlier
     * one.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public ConfigUpdater(Plugin plugin) {
        this.plugin = plugin;
        this.backupFolder = new File(plugin.getDataFolder(), "backups");
        this.languagesFolder = new File(plugin.getDataFolder(), "languages");
        // The results of mkdirs are not checked; a folder that cannot be created shows up later as
        // a failed copy inside the update methods.
        if (!backupFolder.exists()) backupFolder.mkdirs();
        if (!languagesFolder.exists()) languagesFolder.mkdirs();
    }

    /**
     * Runs the four fixed files in order, then the report. The per-run maps must be filled before
     * printUpdateReport reads them.
     */
    public void updateAllConfigs() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("         Configuration Update System"));
        plugin.getLogger().info(ConsoleColors.separator());

        // Reset so that the report covers only this run; updatedFiles is left as it is.
        addedKeys.clear();
        removedKeys.clear();

        updateConfig("config.yml");
        updateConfig("adv-gui.yml");

        updateLanguageFile("en.yml");
        updateLanguageFile("fr.yml");

        printUpdateReport();
        plugin.getLogger().info(ConsoleColors.separator());
    }

    /**
     * Any exception after the existence check is logged and swallowed, so a failure on one file
     * does not stop the other files from being processed.
     */
    private void updateConfig(String fileName) {
        File configFile = new File(plugin.getDataFolder(), fileName);

        // A missing file is only copied from the jar, with no merge and no backup. The false flag
        // keeps saveResource from overwriting an existing file.
        if (!configFile.exists()) {
            plugin.getLogger().info(ConsoleColors.arrow("Creating \u001B[33m" + fileName + "\u001B[0m from resources..."));
            plugin.saveResource(fileName, false);
            plugin.getLogger().info(ConsoleColors.success(fileName + " created"));
            return;
        }

        try {
            // The backup is taken before anything is loaded or merged, so a failed save still
            // leaves a copy of the user's file.
            File backupFile = createBackup(configFile);
            plugin.getLogger().info(ConsoleColors.arrow("Backup created: \u001B[36m" + backupFile.getName() + "\u001B[0m"));

            YamlConfiguration currentConfig = YamlConfiguration.loadConfiguration(configFile);
            FileConfiguration defaultConfig = loadDefaultConfig(fileName);

            if (defaultConfig == null) {
                plugin.getLogger().warning(ConsoleColors.warning("No default " + fileName + " in resources, skipping..."));
                return;
            }

            // The count is taken over flattened paths. Adding a missing section "a" that holds "b"
            // and "c" raises the count by 3 ("a", "a.b", "a.c"), not 1.
            int beforeKeys = getAllKeys(currentConfig).size();
            boolean changed = mergeConfigurations(currentConfig, defaultConfig, "");

            if (changed) {
                saveConfigWithComments(configFile, currentConfig, fileName);
                int keysAdded = getAllKeys(currentConfig).size() - beforeKeys;
                addedKeys.put(fileName, keysAdded);
                plugin.getLogger().info(ConsoleColors.success(fileName + " updated (\u001B[32m+" + keysAdded + " keys\u001B[0m)"));
                updatedFiles.add(fileName);
            } else {
                // When nothing was merged, the file was never rewritten, so the backup made above
                // is deleted to avoid clutter.
                backupFile.delete();
                plugin.getLogger().info(ConsoleColors.arrow(fileName + " is up to date"));
            }

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to update " + fileName + ": " + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Language files are never merged key by key. Any difference in key paths, whether added or
     * orphaned, replaces the whole file with the bundled copy.
     */
    private void updateLanguageFile(String fileName) {
        File langFile = new File(languagesFolder, fileName);
        File parentDir = langFile.getParentFile();
        if (!parentDir.exists()) parentDir.mkdirs();

        if (!langFile.exists()) {
            plugin.getLogger().info(ConsoleColors.arrow("Creating languages/\u001B[33m" + fileName + "\u001B[0m..."));
            // If the jar has no such resource, nothing is written and no message is logged; the
            // method still returns here.
            try (InputStream defaultStream = plugin.getResource("languages/" + fileName)) {
                if (defaultStream != null) {
                    Files.copy(defaultStream, langFile.toPath());
                    plugin.getLogger().info(ConsoleColors.success("languages/" + fileName + " created"));
                }
            } catch (IOException e) {
                plugin.getLogger().warning(ConsoleColors.warning("Failed to create " + fileName));
            }
            return;
        }

        try {
            YamlConfiguration currentLang = YamlConfiguration.loadConfiguration(langFile);
            FileConfiguration defaultLang = loadDefaultConfig("languages/" + fileName);

            if (defaultLang == null) {
                plugin.getLogger().warning(ConsoleColors.warning("No default " + fileName + " in resources"));
                return;
            }

            // Compares flattened key paths in both directions. With current {a, b} and default {b,
            // c}, newKeys is {c} and orphanedKeys is {a}. Only key names are compared, so changed
            // values alone never trigger an update.
            Set<String> currentKeys = getAllKeys(currentLang);
            Set<String> defaultKeys = getAllKeys(defaultLang);
            Set<String> newKeys = new HashSet<>(defaultKeys);
            newKeys.removeAll(currentKeys);
            Set<String> orphanedKeys = new HashSet<>(currentKeys);
            orphanedKeys.removeAll(defaultKeys);

            if (newKeys.isEmpty() && orphanedKeys.isEmpty()) {
                plugin.getLogger().info(ConsoleColors.arrow("languages/" + fileName + " is up to date"));
                return;
            }

            File backupFile = new File(backupFolder, fileName + ".backup_" + dateFormat.format(new Date()));
            Files.copy(langFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info(ConsoleColors.arrow("Backup created: \u001B[36m" + backupFile.getName() + "\u001B[0m"));

            // Overwrites the user's file, including any custom translations of keys that still
            // exist. The backup above is their only copy.
            try (InputStream defaultStream = plugin.getResource("languages/" + fileName)) {
                if (defaultStream != null) {
                    Files.copy(defaultStream, langFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            addedKeys.put("languages/" + fileName, newKeys.size());
            removedKeys.put("languages/" + fileName, orphanedKeys.size());
            updatedFiles.add(fileName);

            plugin.getLogger().info(ConsoleColors.success(fileName + " updated (\u001B[32m+" + newKeys.size() + " / \u001B[31m-" + orphanedKeys.size() + "\u001B[0m)"));
            plugin.getLogger().info("\u001B[33m  ⚠ Your custom translations were backed up to: \u001B[36m" + backupFile.getName() + "\u001B[0m");

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to update " + fileName + ": " + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Adds only what is missing and never removes or overwrites a value that is present. Returns
     * true if at least one key or section was added at any depth.
     */
    private boolean mergeConfigurations(FileConfiguration current, FileConfiguration defaults, String path) {
        boolean changed = false;

        for (String key : defaults.getKeys(false)) {
            String currentPath = path.isEmpty() ? key : path + "." + key;

            // If the default is a section but the current file holds a plain value under that key,
            // createSection replaces that value with the whole default section.
            if (defaults.isConfigurationSection(key)) {
                if (!current.isConfigurationSection(key)) {
                    // getValues(true) gives the deep contents, so the whole default subtree is
                    // copied in one call.
                    current.createSection(key, defaults.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + currentPath + "\u001B[0m");
                    changed = true;
                } else {
                    if (mergeConfigurationSections(current.getConfigurationSection(key), defaults.getConfigurationSection(key), currentPath)) {
                        changed = true;
                    }
                }
            } else {
                // contains is true for a section as well, so a user section sitting where the
                // default has a plain value is kept as it is.
                if (!current.contains(key)) {
                    current.set(key, defaults.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + currentPath + "\u001B[36m = " + defaults.get(key) + "\u001B[0m");
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Uses the same rules as mergeConfigurations for nested levels. Here path is never empty, so
     * keys are always joined with a dot.
     */
    private boolean mergeConfigurationSections(ConfigurationSection current, ConfigurationSection defaults, String path) {
        boolean changed = false;

        for (String key : defaults.getKeys(false)) {
            String currentPath = path + "." + key;

            if (defaults.isConfigurationSection(key)) {
                if (!current.isConfigurationSection(key)) {
                    current.createSection(key, defaults.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + currentPath + "\u001B[0m");
                    changed = true;
                } else {
                    if (mergeConfigurationSections(current.getConfigurationSection(key), defaults.getConfigurationSection(key), currentPath)) {
                        changed = true;
                    }
                }
            } else {
                if (!current.contains(key)) {
                    current.set(key, defaults.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + currentPath + "\u001B[36m = " + defaults.get(key) + "\u001B[0m");
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * The comments are read from the bundled resource before saving. After the save they are put
     * back with a line-based pass over the written file.
     */
    private void saveConfigWithComments(File target, FileConfiguration config, String fileName) throws IOException {
        Map<String, List<String>> comments = extractCommentsFromResource(fileName);
        config.save(target);
        if (!comments.isEmpty()) insertComments(target, comments);
    }

    /**
     * Maps each key line's text before its first colon, indentation included, to the comment lines
     * just above it. Blank lines between the comments and the key do not reset the pending block.
     * If the resource is missing or unreadable, the exception is swallowed and an empty map is
     * returned.
     */
    private Map<String, List<String>> extractCommentsFromResource(String fileName) {
        Map<String, List<String>> commentsMap = new LinkedHashMap<>();
        try (InputStream is = plugin.getResource(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

            String line;
            List<String> pendingComments = new ArrayList<>();
            String lastAdded = "";

            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#")) {
                    pendingComments.add(line);
                } else if (!trimmed.isEmpty() && trimmed.contains(":") && !pendingComments.isEmpty()) {
                    // For example, "  enabled: true" gives the key "  enabled". Nested keys
                    // therefore match only when the saved file uses the same indentation as the
                    // resource.
                    String key = line.split(":")[0].stripTrailing();
                    commentsMap.put(key, new ArrayList<>(pendingComments));
                    pendingComments.clear();
                }
            }
        } catch (Exception ignored) {}
        return commentsMap;
    }

    /**
     * Inserts a comment block before each line whose key text appears in the map, then rewrites
     * the file in UTF-8.
     */
    private void insertComments(File configFile, Map<String, List<String>> comments) throws IOException {
        List<String> lines = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
        List<String> newLines = new ArrayList<>();

        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && trimmed.contains(":")) {
                String key = line.split(":")[0].stripTrailing();
                // The block is skipped when the line before it in the output is already a comment.
                // This way, running the method again on the same file does not stack a second copy
                // of the block.
                if (comments.containsKey(key) && (newLines.isEmpty() || !newLines.get(newLines.size() - 1).trim().startsWith("#"))) {
                    newLines.addAll(comments.get(key));
                }
            }
            newLines.add(line);
        }

        Files.write(configFile.toPath(), newLines, StandardCharsets.UTF_8);
    }

    /**
     * Returns null on any failure, including a missing resource, since InputStreamReader rejects a
     * null stream. Callers treat null as "no defaults, skip".
     */
    private FileConfiguration loadDefaultConfig(String fileName) {
        try (InputStream is = plugin.getResource(fileName);
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "config.yml" becomes "config_<yyyy-MM-dd_HH-mm-ss>.yml" in the backups folder. The replace
     * call removes every ".yml" in the name, not only the extension.
     */
    private File createBackup(File configFile) throws IOException {
        String timestamp = dateFormat.format(new Date());
        String fileName = configFile.getName().replace(".yml", "") + "_" + timestamp + ".yml";
        File backupFile = new File(backupFolder, fileName);
        Files.copy(configFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return backupFile;
    }

    /**
     * Returns every dotted path at every depth, with sections included. {a: {b: 1}} gives {"a",
     * "a.b"}.
     */
    private Set<String> getAllKeys(FileConfiguration config) {
        Set<String> keys = new HashSet<>();
        getAllKeysRecursive(config, "", keys);
        return keys;
    }

    private void getAllKeysRecursive(ConfigurationSection section, String path, Set<String> keys) {
        for (String key : section.getKeys(false)) {
            String fullPath = path.isEmpty() ? key : path + "." + key;
            keys.add(fullPath);
            if (section.isConfigurationSection(key)) {
                getAllKeysRecursive(section.getConfigurationSection(key), fullPath, keys);
            }
        }
    }

    /**
     * The "up to date" message depends only on the two count maps being empty. A file created from
     * resources adds no entry, so a run that only created files still reports everything as up to
     * date.
     */
    private void printUpdateReport() {
        plugin.getLogger().info(ConsoleColors.separator());
        plugin.getLogger().info(ConsoleColors.header("            Update Report"));
        plugin.getLogger().info(ConsoleColors.separator());

        if (addedKeys.isEmpty() && removedKeys.isEmpty()) {
            plugin.getLogger().info("\u001B[32m  ✓ All configuration files are up to date!\u001B[0m");
        } else {
            plugin.getLogger().info("\u001B[32m  ✓ Configuration update completed!\u001B[0m");
            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[37m  Summary:\u001B[0m");

            // Totals are summed over addedKeys entries; removed counts are looked up per file and
            // default to 0.
            int totalAdded = 0, totalRemoved = 0;
            for (Map.Entry<String, Integer> entry : addedKeys.entrySet()) {
                String fileName = entry.getKey();
                int added = entry.getValue();
                int removed = removedKeys.getOrDefault(fileName, 0);
                plugin.getLogger().info("\u001B[33m    • \u001B[37m" + fileName + ": \u001B[32m+" + added + " new keys"
                        + (removed > 0 ? "\u001B[31m / -" + removed + " removed" : "") + "\u001B[0m");
                totalAdded += added;
                totalRemoved += removed;
            }

            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[32m  Total: \u001B[33m+" + totalAdded + " keys added"
                    + (totalRemoved > 0 ? "\u001B[31m / -" + totalRemoved + " removed" : "") + "\u001B[0m");
            plugin.getLogger().info("\u001B[36m  Backups saved in: \u001B[37mplugins/PremiumAdvancements/backups/\u001B[0m");

            // The language notice is shown only when at least one language file was replaced in
            // this run.
            if (addedKeys.keySet().stream().anyMatch(k -> k.startsWith("languages/"))) {
                plugin.getLogger().info("");
                plugin.getLogger().info("\u001B[1;33m  ⚠ LANGUAGE FILES UPDATED!\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Your custom translations were backed up.\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Please re-apply your custom translations from the backup files.\u001B[0m");
            }
        }
    }

    /**
     * Keeps the 10 most recently modified matching files. With 13 backups, the array is sorted
     * oldest first and indexes 0 to 2 are deleted.
     */
    public void cleanOldBackups() {
        // The filter matches both naming forms: config backups ending in ".yml" and language
        // backups containing ".yml.backup_". listFiles returns null if the folder cannot be read,
        // and that case is handled by the check below.
        File[] backups = backupFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.contains(".yml.backup_"));
        if (backups != null && backups.length > 10) {
            // Files.copy here is called without COPY_ATTRIBUTES, so each backup's lastModified is
            // the time it was made, and the sort is by age of the backup.
            Arrays.sort(backups, Comparator.comparingLong(File::lastModified));
            int toDelete = backups.length - 10;
            for (int i = 0; i < toDelete; i++) {
                if (backups[i].delete()) plugin.getLogger().info(ConsoleColors.arrow("Deleted old backup: " + backups[i].getName()));
            }
        }
    }

    /**
     * Returns true when the marker file is missing, when its trimmed contents differ from the
     * plugin version, or when reading it throws. The updater therefore errs toward running.
     */
    public boolean needsUpdate() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String currentVersion = plugin.getDescription().getVersion();

            if (!versionFile.exists()) return true;

            String savedVersion = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();
            if (savedVersion.equals(currentVersion)) return false;

            plugin.getLogger().info("\u001B[33m  Configuration version: \u001B[37m" + savedVersion + "\u001B[0m");
            plugin.getLogger().info("\u001B[33m  Plugin version: \u001B[37m" + currentVersion + "\u001B[0m");
            plugin.getLogger().info("\u001B[33m  → Update needed!\u001B[0m");
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Writes the bare version string with no newline; needsUpdate trims what it reads, so either
     * form compares equal. A write failure is only logged, which means the next needsUpdate call
     * will report that an update is needed again.
     */
    public void markAsUpdated() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String currentVersion = plugin.getDescription().getVersion();
            Files.write(versionFile.toPath(), currentVersion.getBytes(StandardCharsets.UTF_8));
            plugin.getLogger().info(ConsoleColors.success("Configuration version marked as: \u001B[36m" + currentVersion + "\u001B[0m"));
        } catch (Exception e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to update config version file"));
        }
    }

    /**
     * True once any file has been merged or replaced on this instance, across all runs.
     */
    public boolean hasUpdates() { return !updatedFiles.isEmpty(); }

    public String getUpdatedFiles() { return String.join(", ", updatedFiles); }
}
