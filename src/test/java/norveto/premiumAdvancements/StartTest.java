/*
 * Checks the plugin's start and stop: the files and log lines of a first start, the handling of
 * bad entries, and the reaction to a missing UltimateAdvancementAPI, PlaceholderAPI or metrics.
 * Most tests go through start(), which ticks 21 times. The first test starts the server itself so
 * it can watch the tick at which the tab appears. The last test stops the server and reads data.db
 * directly over JDBC.
 */
package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class StartTest extends ServerTest {

    // A first start writes its files (default keys merged into config.yml), prints the summary, and builds
    // the advancement tab 20 ticks after enabling, not before.
    @Test
    void firstStartWritesItsFilesAndBuildsTheTabASecondLater() {
        // Writes what start() would write but skips its 21 ticks, so the tab is still unbuilt. The
        // path ../bStats resolves to plugins/bStats, next to the data folder.
        write("config.yml", "update-checker:\n  api-url: http://127.0.0.1:9\n");
        write("../bStats/config.yml", "enabled: false\n");
        server = StandInServer.start(folder.toFile(), Set.copyOf(StandInServer.STAND_INS), line -> { });
        // data.db exists after the first start because sqlite is the default database type.
        for (String file : List.of("config.yml", "adv-gui.yml", "advancements.yml", "languages/en.yml", "languages/fr.yml", "data.db")) {
            assertTrue(new File(dataFolder(), file).isFile(), file);
        }
        assertEquals("1.50", read(".config-version").trim());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
        assertEquals("en", config.getString("language"));
        assertEquals("sqlite", config.getString("database.type"));
        assertTrue(config.getBoolean("metrics.enabled"));
        // Merging the default keys left the api-url written above as it was.
        assertEquals("http://127.0.0.1:9", config.getString("update-checker.api-url"));
        for (String line : List.of("PREMIUM ADVANCEMENTS ENABLED", "Metrics enabled", "PlaceholderAPI expansion registered")) {
            assertTrue(log().contains(line), line);
        }
        // The welcome entry comes from the default advancements.yml and is known at once; only its
        // tab advancement has to wait.
        var welcome = plugin().getAdvancementManager().getAdvancement("welcome");
        server.tick(19);
        // After 19 ticks it is still null; two more ticks, 21 in all, build it.
        assertNull(welcome.getApiAdvancement());
        server.tick(2);
        assertNotNull(welcome.getApiAdvancement());
    }

    // An entry without a trigger is skipped with a warning; a bad icon loads as STONE with a warning.
    @Test
    void skipsIncompleteEntriesAndReplacesBadIcons() {
        advancements("  notrigger:\n    title: A\n    description: D\n    icon: STONE\n"
                + "  badicon:\n    title: B\n    description: D\n    icon: NOT_A_THING\n    trigger: JOIN\n");
        start();
        // An entry without a trigger is not loaded at all, so the lookup returns null.
        assertNull(plugin().getAdvancementManager().getAdvancement("notrigger"));
        assertTrue(log().contains("Advancement 'notrigger' has missing required fields"));
        var badIcon = plugin().getAdvancementManager().getAdvancement("badicon");
        assertEquals(Material.STONE, badIcon.getApiAdvancement().getDisplay().getIcon().getType());
        assertTrue(log().contains("Invalid icon material 'NOT_A_THING' for advancement 'badicon'. Using STONE."));
    }

    // Without UltimateAdvancementAPI the start fails with the fatal message and the plug-in is disabled.
    @Test
    void disablesItselfWithoutUltimateAdvancementApi() {
        // UltimateAdvancementAPI is left out of the loaded plug-ins.
        start("Vault", "PlaceholderAPI");
        assertTrue(log().contains("FATAL ERROR: API health check failed"));
        assertFalse(server.getPluginManager().getPlugin("PremiumAdvancements").isEnabled());
    }

    // Metrics off (metrics.enabled false) and a missing PlaceholderAPI are both reported, and the start goes on.
    @Test
    void reportsMetricsOffAndPlaceholderApiMissing() {
        write("config.yml", "metrics:\n  enabled: false\nupdate-checker:\n  api-url: http://127.0.0.1:9\n");
        // PlaceholderAPI is left out, and metrics is turned off by the config written above.
        start("UltimateAdvancementAPI", "Vault");
        assertTrue(log().contains("Metrics disabled"));
        assertTrue(log().contains("PlaceholderAPI not found"));
        assertTrue(log().contains("PREMIUM ADVANCEMENTS ENABLED"));
    }

    // A stop saves the progress made just before it into data.db and closes the database.
    @Test
    void stopSavesProgressAndClosesTheDatabase() throws Exception {
        advancements("  miner:\n    title: Miner\n    description: D\n    icon: STONE\n    trigger: BREAK_BLOCK\n"
                + "    block: STONE\n    amount: 5\n");
        start();
        StandInPlayer player = join("SysStopper", false);
        // Two stone breaks make 2 of 5. The player never quits, so only the stop can write that
        // count.
        server.breakBlock(player, Material.STONE, 0, 60, 0);
        server.breakBlock(player, Material.STONE, 1, 60, 0);
        // stop() sets server to null, so the log is read through this kept reference.
        StandInServer stopped = server;
        stop();
        assertTrue(String.join("\n", stopped.getLog()).contains("Database closed cleanly"));
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "data.db").getAbsolutePath());
             ResultSet row = db.createStatement().executeQuery("SELECT progress FROM player_progress WHERE player_uuid = '"
                     + player.getUniqueId() + "' AND advancement_id = 'miner'")) {
            assertTrue(row.next());
            // The row holds the 2 breaks made before the stop.
            assertEquals(2, row.getInt(1));
        }
    }
}
