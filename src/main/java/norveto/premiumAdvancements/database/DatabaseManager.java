/*
 * Reads the database type from the plugin config, builds the matching storage backend, connects it
 * and creates its tables, then sends every storage call through null-checked delegates. The single
 * field database doubles as the availability flag: it is null when the connection failed or after
 * a successful close. While it is null, each delegate logs, does nothing, or returns a default
 * (false, 0, an empty collection or null), and getConnection throws. Setup runs once from the
 * constructor, so the plugin config must be loadable before this class is built.
 */
package norveto.premiumAdvancements.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.impl.MySQLDatabase;
import norveto.premiumAdvancements.database.impl.SQLiteDatabase;
import norveto.premiumAdvancements.util.ConsoleColors;

public class DatabaseManager {

    private final Plugin plugin;
    /**
     * Null means unavailable. It is set to null when connect fails or after close returns
     * normally, and every delegate checks it before calling the backend.
     */
    private DatabaseInterface database;
    /**
     * Set before connecting, so getType reports SQLITE or MYSQL even when isConnected is false.
     */
    private DatabaseType type;

    public enum DatabaseType {
        SQLITE,
        MYSQL
    }

    /**
     * The whole setup, including the connection attempt, happens here. A failed connection does
     * not throw; it only leaves the manager disconnected.
     */
    public DatabaseManager(Plugin plugin) {
        this.plugin = plugin;
        setupDatabase();
    }

    private void setupDatabase() {
        // Lowercasing makes the match case-insensitive: "MariaDB" becomes "mariadb" and selects
        // the MySQL branch. A missing key reads as "sqlite", and any other value, such as
        // "postgres", falls through to the SQLite default.
        String dbType = plugin.getConfig().getString("database.type", "sqlite").toLowerCase();

        plugin.getLogger().info(ConsoleColors.subSeparator());
        plugin.getLogger().info(ConsoleColors.header("         Database Configuration"));
        plugin.getLogger().info(ConsoleColors.subSeparator());

        switch (dbType) {
            case "mysql", "mariadb" -> {
                type = DatabaseType.MYSQL;
                plugin.getLogger().info(ConsoleColors.arrow("Type: \u001b[33mMySQL/MariaDB\u001b[0m"));

                // These three values are only read for the log lines below; the MySQL backend is
                // built from the plugin alone.
                String host = plugin.getConfig().getString("database.host", "localhost");
                int port = plugin.getConfig().getInt("database.port", 3306);
                String databaseName = plugin.getConfig().getString("database.database", "premiumadvancements");

                plugin.getLogger().info(ConsoleColors.arrow("Host: \u001b[33m" + host + ":" + port + "\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Database: \u001b[33m" + databaseName + "\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Connection Pool: \u001b[33mHikariCP\u001b[0m"));

                database = new MySQLDatabase(plugin);
            }
            default -> {
                type = DatabaseType.SQLITE;
                plugin.getLogger().info(ConsoleColors.arrow("Type: \u001b[33mSQLite (File-based)\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.arrow("Location: \u001b[33mplugins/PremiumAdvancements/data.db\u001b[0m"));
                plugin.getLogger().info(ConsoleColors.warning("For production servers, consider using MySQL!"));

                database = new SQLiteDatabase(plugin);
            }
        }

        // Connettiti al database
        plugin.getLogger().info("\u001b[33m  → Connecting to database...\u001b[0m");

        // Tables are created only after a successful connect, because createTables works on the
        // open connection. On failure the backend reference is dropped so that all later calls
        // take the unavailable branch.
        if (!database.connect()) {
            plugin.getLogger().severe(ConsoleColors.error("CRITICAL: Database connection failed!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Player progression will NOT be saved!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Check your database configuration"));
            database = null; // Segnala che il database non è disponibile
        } else {
            plugin.getLogger().info(ConsoleColors.success("Connection established"));

            // Crea tabelle se necessario
            plugin.getLogger().info("\u001b[33m  → Creating tables if needed...\u001b[0m");
            database.createTables();
            plugin.getLogger().info(ConsoleColors.success("Database ready"));
        }

        plugin.getLogger().info(ConsoleColors.subSeparator());
    }

    // ========== DELEGATE METHODS ==========
    // Questi metodi controllano se il database è disponibile prima di chiamare l'implementazione

    public void grantAdvancement(UUID uuid, String advancementKey) {
        // When unavailable, writes are skipped with a warning, so a grant made while disconnected
        // is not stored anywhere.
        if (database != null) {
            database.grantAdvancement(uuid, advancementKey);
        } else {
            plugin.getLogger().warning(ConsoleColors.warning("Cannot grant advancement - database unavailable"));
        }
    }

    public void revokeAdvancement(UUID uuid, String advancementKey) {
        if (database != null) {
            database.revokeAdvancement(uuid, advancementKey);
        } else {
            plugin.getLogger().warning(ConsoleColors.warning("Cannot revoke advancement - database unavailable"));
        }
    }

    /**
     * Returns false when unavailable, so callers can't tell a missing advancement from a missing
     * database; isConnected tells them apart.
     */
    public boolean hasAdvancement(UUID uuid, String advancementKey) {
        if (database != null) {
            return database.hasAdvancement(uuid, advancementKey);
        }
        return false;
    }

    public List<String> getPlayerAdvancements(UUID uuid) {
        if (database != null) {
            return database.getPlayerAdvancements(uuid);
        }
        return List.of();
    }

    public void setProgress(UUID uuid, String advancementKey, int progress) {
        // Unlike grant and revoke, progress writes are dropped without any log when unavailable.
        if (database != null) {
            database.setProgress(uuid, advancementKey, progress);
        }
    }

    public int getProgress(UUID uuid, String advancementKey) {
        if (database != null) {
            return database.getProgress(uuid, advancementKey);
        }
        return 0;
    }

    public void resetProgress(UUID uuid, String advancementKey) {
        if (database != null) {
            database.resetProgress(uuid, advancementKey);
        }
    }

    public Map<String, Integer> getAllProgress(UUID uuid) {
        if (database != null) {
            return database.getAllProgress(uuid);
        }
        return Map.of();
    }

    public int getPlayerCompletedCount(UUID uuid) {
        if (database != null) {
            return database.getPlayerCompletedCount(uuid);
        }
        return 0;
    }

    public Map<UUID, Integer> getAllCompletionCounts() {
        if (database != null) {
            return database.getAllCompletionCounts();
        }
        return Map.of();
    }

    public String getLatestCompleted(UUID uuid) {
        // Null here means either no database or no completed advancement for this player.
        if (database != null) {
            return database.getLatestCompleted(uuid);
        }
        return null;
    }

    public void close() {
        if (database != null) {
            // The reference is cleared only after close returns normally. If close throws, the
            // reference is kept and isConnected still reports true.
            try {
                database.close();
                database = null;
            } catch (Exception e) {
                plugin.getLogger().warning("Error closing database: " + e.getMessage());
            }
        }
    }

    public Connection getConnection() throws SQLException {
        // Unlike the other delegates, this throws instead of returning a default, so callers must
        // handle SQLException when no database is available.
        if (database != null) {
            return database.getConnection();
        }
        throw new SQLException("Database not initialized");
    }

    public DatabaseType getType() {
        return type;
    }

    public boolean isConnected() {
        return database != null;
    }
}
