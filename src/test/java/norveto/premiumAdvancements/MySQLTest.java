package norveto.premiumAdvancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Runs against the MariaDB on 127.0.0.1:3306 (root, no password), in a database of its own for each test. */
class MySQLTest extends ServerTest {

    /**
     * A random name per test, so tests never share tables; hyphens are removed because an unquoted
     * MySQL identifier cannot hold them.
     */
    private final String database = "pa_test_" + UUID.randomUUID().toString().replace("-", "");

    /**
     * Runs one statement over a fresh root connection with no default database, as CREATE and DROP
     * need.
     */
    private void sql(String statement) throws SQLException {
        try (Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root")) {
            root.createStatement().execute(statement);
        }
    }

    @BeforeEach
    void createDatabase() throws SQLException {
        sql("CREATE DATABASE " + database);
    }

    @AfterEach
    void dropDatabase() throws SQLException {
        // The plug-in is stopped first, so its connections are closed before the database is
        // dropped.
        if (server != null) {
            stop();
        }
        sql("DROP DATABASE " + database);
    }

    // The local MariaDB has no TLS, so the tests turn off the ssl-mode that config.yml requires by default.
    private void config(String type, int port) {
        // The port is a parameter so that a test can point at a port where nothing listens.
        write("config.yml", "database:\n  type: " + type + "\n  host: 127.0.0.1\n  port: " + port + "\n  database: " + database
                + "\n  username: root\n  password: ''\n  ssl-mode: DISABLED\nupdate-checker:\n  api-url: http://127.0.0.1:9\n");
    }

    // With database.type mysql a grant and the progress saved on quit land in MariaDB at once, and
    // database.type mariadb reads the same storage back after a restart.
    @Test
    void keepsGrantsAndProgressInMariaDb() throws SQLException {
        advancements("  digger:\n    title: Digger\n    description: D\n    icon: DIRT\n    trigger: BREAK_BLOCK\n    block: DIRT\n"
                + "  miner:\n    title: Miner\n    description: D\n    icon: STONE\n    trigger: BREAK_BLOCK\n    block: STONE\n    amount: 5\n");
        config("mysql", 3306);
        start();
        assertTrue(log().contains("MySQL/MariaDB"));
        StandInPlayer player = join("SysMaria", false);
        // One DIRT break completes digger; two STONE breaks leave miner at 2 of 5.
        server.breakBlock(player, Material.DIRT, 0, 60, 0);
        server.breakBlock(player, Material.STONE, 1, 60, 0);
        server.breakBlock(player, Material.STONE, 2, 60, 0);
        server.quit(player);
        // The save on quit runs asynchronously; settling waits for it.
        settle(1);
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?user=root");
             ResultSet rows = db.createStatement().executeQuery("SELECT a.advancement_id, p.advancement_id, p.progress"
                     + " FROM player_advancements a JOIN player_progress p USING (player_uuid)"
                     + " WHERE player_uuid = '" + player.getUniqueId() + "'")) {
            // The first joined row pairs the grant of digger with miner's progress of 2.
            assertTrue(rows.next());
            assertEquals("digger miner 2", rows.getString(1) + " " + rows.getString(2) + " " + rows.getInt(3));
        }
        stop();

        // Same database under the type mariadb, so both type names must reach the same storage.
        config("mariadb", 3306);
        start();
        assertTrue(log().contains("MySQL/MariaDB"));
        player = join("SysMaria", false);
        var advancements = plugin().getAdvancementManager();
        assertTrue(advancements.getAdvancement("digger").getApiAdvancement().isGranted(player));
        assertEquals(2, advancements.getAdvancement("miner").getApiAdvancement().getProgression(player));
    }

    // An unreachable MySQL server is reported and the plug-in runs on without storage, where an advancement
    // completes and pays its reward once; by default a server without TLS is refused rather than used in plain text.
    @Test
    void runsOnWhenTheDatabaseCannotBeReached() {
        advancements("  digger:\n    title: Digger\n    description: D\n    icon: DIRT\n    trigger: BREAK_BLOCK\n    block: DIRT\n"
                + "    hasReward: true\n    rewards: ['give %player% diamond 1']\n");
        // Nothing listens on port 1, so the connection fails.
        config("mysql", 1);
        start();
        assertTrue(log().contains("CRITICAL: Database connection failed!"));
        assertTrue(plugin().isEnabled());
        server.command(server.getConsoleSender(), "padv help");
        assertTrue(server.getConsoleMessages().stream().anyMatch(m -> m.contains("/padv help")));
        StandInPlayer player = join("SysNoDb", false);
        server.breakBlock(player, Material.DIRT, 0, 60, 0);
        // A second DIRT break must not pay again even without storage: exactly one give is
        // expected.
        server.breakBlock(player, Material.DIRT, 1, 60, 0);
        assertEquals(1, server.getLog().stream().filter(l -> l.contains("Console ran: /give SysNoDb diamond 1")).count());
        stop();

        // The port is now reachable, but ssl-mode REQUIRED against a server without TLS makes the
        // connection fail.
        write("config.yml", read("config.yml").replace("port: 1", "port: 3306").replace("ssl-mode: DISABLED", "ssl-mode: REQUIRED"));
        start();
        assertTrue(log().contains("Failed to connect to MySQL database!"));
    }
}
