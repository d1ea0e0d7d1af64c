/*
 * Tests what the plugin does at start when the stored .config-version differs from its own:
 * merging config.yml, backing up files, replacing language files and telling admins. Each test
 * writes files into the data folder before start(), then reads them back and checks the backups
 * folder and the chat of players who join afterwards. CONFIG holds values that differ from the
 * defaults, so the merge can be seen keeping the user's choices.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The configuration update on a new plug-in version. */
class ConfigUpdaterTest extends ServerTest {

    /**
     * api-url points at the local machine, so the update check run at start sends no request
     * beyond it.
     */
    private static final String CONFIG = "language: fr\nmetrics:\n  enabled: false\nupdate-checker:\n  api-url: http://127.0.0.1:9\n";

    /**
     * Names in backups that contain the suffix, sorted by name: "config_" picks config backups,
     * "old" the seeded files, "fr.yml.backup_" the language backup.
     */
    private String[] backups(String suffix) {
        return Arrays.stream(new File(dataFolder(), "backups").list()).filter(n -> n.contains(suffix)).sorted().toArray(String[]::new);
    }

    // From 1.40: new keys merged keeping the user's values, backups made (the 10 newest kept, language ones too), an
    // outdated language file replaced by the jar's, the version written, and admins (only) told on joining.
    @Test
    void olderVersionIsUpdated() throws Exception {
        write(".config-version", "1.40");
        write("config.yml", CONFIG);
        write("languages/fr.yml", "prefix: 'Mon préfixe'\n");
        // Twelve seeded backups, each i+1 hours old: old0 is the newest at one hour, old11 the
        // oldest at twelve.
        for (int i = 0; i < 12; i++) {
            write("backups/old" + i + ".yml", "old\n");
            new File(dataFolder(), "backups/old" + i + ".yml").setLastModified(System.currentTimeMillis() - (i + 1) * 3_600_000L);
        }
        start();

        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
        assertEquals("fr", config.getString("language"));
        assertFalse(config.getBoolean("metrics.enabled"));
        assertEquals("http://127.0.0.1:9", config.getString("update-checker.api-url"));
        // database.type and progression.show-actionbar were absent from CONFIG, so their values
        // come from the merged defaults.
        assertEquals("sqlite", config.getString("database.type"));
        assertTrue(config.getBoolean("progression.show-actionbar"));
        // The version file now holds 1.50, the version these tests run as.
        assertEquals("1.50", read(".config-version"));

        String[] configBackups = backups("config_");
        assertEquals(1, configBackups.length);
        assertEquals(CONFIG, read("backups/" + configBackups[0]));
        // One config and one language backup are added, so keeping ten leaves room for only eight
        // seeded files; the two oldest, old10 and old11, are deleted.
        assertArrayEquals(new String[] {"old0.yml", "old1.yml", "old2.yml", "old3.yml", "old4.yml", "old5.yml", "old6.yml",
                "old7.yml"}, backups("old"));

        String[] langBackups = backups("fr.yml.backup_");
        assertEquals(1, langBackups.length);
        assertEquals("prefix: 'Mon préfixe'\n", read("backups/" + langBackups[0]));
        // The outdated fr.yml is replaced by the jar's copy, compared as UTF-8 text.
        try (var jar = getClass().getResourceAsStream("/languages/fr.yml")) {
            assertEquals(new String(jar.readAllBytes(), "UTF-8"), read("languages/fr.yml"));
        }

        StandInPlayer admin = join("CmdAda", true);
        StandInPlayer plain = join("CmdPia", false);
        // Both players are checked only after settle(29), which gives the admin notice time to
        // arrive.
        settle(29);
        assertTrue(admin.getMessages().contains("§6§l⚠ PremiumAdvancements §7- §eConfiguration Updated!"));
        assertTrue(admin.getMessages().contains("§7Files updated: §fconfig.yml, fr.yml"));
        assertTrue(plain.getMessages().stream().noneMatch(m -> m.contains("Configuration Updated")));
    }

    // Same version: config.yml is left as it was, no backup is made, no admin is told.
    @Test
    void sameVersionChangesNothing() {
        String config = "metrics:\n  enabled: false\nupdate-checker:\n  api-url: http://127.0.0.1:9\n";
        // 1.50 matches the running version, so no update step runs.
        write(".config-version", "1.50");
        write("config.yml", config);
        start();
        assertEquals(config, read("config.yml"));
        // The backups folder is present but holds no file at all.
        assertEquals(0, new File(dataFolder(), "backups").list().length);
        StandInPlayer admin = join("CmdAbe", true);
        settle(29);
        assertTrue(admin.getMessages().stream().noneMatch(m -> m.contains("Configuration Updated")));
    }
}
