package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Languages and the repair of config.yml's values at start. */
class LanguageTest extends ServerTest {

    /**
     * Matches only lines logged at warning level that also carry the fragment.
     */
    private boolean warned(String fragment) {
        return server.getLog().stream().anyMatch(l -> l.contains("WARNING]") && l.contains(fragment));
    }

    // English by default; language: fr in config.yml and /padv reload (config.yml and the language read again) give French.
    @Test
    void englishThenFrenchAfterReload() throws IOException {
        start();
        StandInPlayer admin = join("CmdLea", true);
        server.command(admin, "padv help");
        assertTrue(admin.getMessages().contains("§e/padv help §8- §7Show this help"));

        File file = new File(dataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Only the language key changes; the other keys written at the first start stay.
        config.set("language", "fr");
        config.save(file);
        // The reload must read config.yml from disk again, so French shows without a restart.
        server.command(admin, "padv reload");
        server.command(admin, "padv help");
        assertTrue(admin.getMessages().contains("§6§lPremiumAdvancements §8» §aConfiguration rechargée !"));
        assertTrue(admin.getMessages().contains("§e/padv help §8- §7Affiche cette aide"));
        assertTrue(admin.getMessages().contains("§e/padv reset <joueur> <id|all> §8- §7Réinitialise la progression d'un joueur"));
    }

    // A language without a file and an unknown database type are repaired to en and sqlite, with warnings, on disk too.
    @Test
    void repairsLanguageAndDatabaseType() {
        // The update-check URL must be written here too, because start() writes its own config.yml
        // only when none exists.
        write("config.yml", "language: de\ndatabase:\n  type: foo\nupdate-checker:\n  api-url: http://127.0.0.1:9\n");
        start();
        assertTrue(warned("Language 'de' has no file in languages/"));
        assertTrue(warned("Invalid database type 'foo'"));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
        assertEquals("en", config.getString("language"));
        assertEquals("sqlite", config.getString("database.type"));
        // The repaired type is used at once: this start creates data.db.
        assertTrue(new File(dataFolder(), "data.db").isFile());
    }
}
