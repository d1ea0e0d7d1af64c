/*
 * Stores which advancements each player has completed and each player's per-advancement progress
 * in two MySQL tables, keyed by the UUID string and the advancement id. connect() reads the
 * database section of the plugin config and builds a HikariCP pool. Every other operation goes
 * through getConnection(), which throws while the pool is absent or closed, so calls made before a
 * successful connect() or after close() end in a logged error rather than an exception reaching
 * the caller. Writes are upserts or deletes. Reads fall back to an empty list or map, false, zero
 * or null when a query fails or finds nothing. The other operations expect the tables that
 * createTables() creates, so it runs after connect() and before them.
 */
package norveto.premiumAdvancements.database.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.DatabaseInterface;
import norveto.premiumAdvancements.util.ConsoleColors;

/**
 * MySQL/MariaDB storage over a HikariCP connection pool.
 * Every operation borrows a connection from the pool and returns it when done.
 */
public class MySQLDatabase implements DatabaseInterface {

    /**
     * Source of the config values read in connect() and of the logger used for every success and
     * failure message.
     */
    private final Plugin plugin;
    /**
     * Null until connect() succeeds, and set back to null by a failed connect() or by close();
     * getConnection() tests it on every call.
     */
    private HikariDataSource dataSource;

    public MySQLDatabase(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean connect() {
        // Each key falls back to its default when it is absent from config.yml, so an empty
        // database section still yields a complete connection setup.
        FileConfiguration config = plugin.getConfig();
        String host = config.getString("database.host", "localhost");
        int port = config.getInt("database.port", 3306);
        String databaseName = config.getString("database.database", "premiumadvancements");
        String username = config.getString("database.username", "root");
        String password = config.getString("database.password", "");

        try {
            HikariConfig hikariConfig = new HikariConfig();
            hikariConfig.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + databaseName
                    + "?sslMode=" + config.getString("database.ssl-mode", "REQUIRED"));
            hikariConfig.setDriverClassName("com.mysql.cj.jdbc.Driver");
            hikariConfig.setUsername(username);
            hikariConfig.setPassword(password != null ? password : "");
            hikariConfig.setPoolName("PremiumAdvancements-Pool");
            // At most 10 connections are pooled at once, and a caller waits at most 5000 ms for a
            // free one before HikariCP throws SQLException, which the methods below log.
            hikariConfig.setMaximumPoolSize(10);
            hikariConfig.setConnectionTimeout(5000);

            // Fails here when the server cannot be reached
            dataSource = new HikariDataSource(hikariConfig);

            plugin.getLogger().info(ConsoleColors.success("MySQL connection pool established"));
            return true;

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to connect to MySQL database!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
            // Catching Exception also covers HikariCP's runtime exceptions during pool start-up;
            // resetting the field makes getConnection() report the pool as unavailable instead of
            // using a half-built one.
            dataSource = null;
            return false;
        }
    }

    @Override
    public void createTables() {
        // Both statements share one connection, so if the first CREATE fails the second is
        // skipped; the error is only logged and the caller keeps going.
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {

            // The composite primary key allows one row per player and advancement, which the ON
            // DUPLICATE KEY upserts rely on; utf8mb4_bin compares ids byte by byte, so ids
            // differing only in case are separate rows.
            stmt.execute("CREATE TABLE IF NOT EXISTS player_advancements ("
                    + "    player_uuid VARCHAR(36) NOT NULL,"
                    + "    advancement_id VARCHAR(255) NOT NULL,"
                    + "    completed_at BIGINT NOT NULL,"
                    + "    PRIMARY KEY (player_uuid, advancement_id)"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin");

            stmt.execute("CREATE TABLE IF NOT EXISTS player_progress ("
                    + "    player_uuid VARCHAR(36) NOT NULL,"
                    + "    advancement_id VARCHAR(255) NOT NULL,"
                    + "    progress INT NOT NULL DEFAULT 0,"
                    + "    PRIMARY KEY (player_uuid, advancement_id)"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin");

            plugin.getLogger().info(ConsoleColors.success("MySQL tables created/verified"));

        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to create MySQL tables!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
        }
    }

    @Override
    public void grantAdvancement(UUID uuid, String advancementKey) {
        // Granting an advancement the player already has keeps one row but overwrites completed_at
        // with the current time, so getLatestCompleted() then returns this advancement.
        String sql = "INSERT INTO player_advancements (player_uuid, advancement_id, completed_at) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE completed_at = VALUES(completed_at)";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.setLong(3, System.currentTimeMillis());
            stmt.executeUpdate();

        } catch (SQLException e) {
            // Failures, including an unavailable pool, end here as a warning; the caller gets no
            // signal that nothing was stored.
            plugin.getLogger().warning(ConsoleColors.warning("Failed to grant advancement: " + e.getMessage()));
        }
    }

    @Override
    public void revokeAdvancement(UUID uuid, String advancementKey) {
        // Deleting a row that does not exist affects zero rows and is not treated as an error.
        String sql = "DELETE FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to revoke advancement: " + e.getMessage()));
        }
    }

    @Override
    public boolean hasAdvancement(UUID uuid, String advancementKey) {
        String sql = "SELECT 1 FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);

            try (ResultSet rs = stmt.executeQuery()) {
                // The primary key allows at most one matching row, so any row means the
                // advancement is held.
                return rs.next();
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to check advancement: " + e.getMessage()));
        }
        // Reached only after an exception, so a failed query reads the same as "not held".
        return false;
    }

    @Override
    public List<String> getPlayerAdvancements(UUID uuid) {
        // Without ORDER BY the rows come back in whatever order the server returns; on failure the
        // list is empty, or partly filled if the failure happens while reading rows.
        List<String> advancements = new ArrayList<>();
        String sql = "SELECT advancement_id FROM player_advancements WHERE player_uuid = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    advancements.add(rs.getString("advancement_id"));
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get player advancements: " + e.getMessage()));
        }

        return advancements;
    }

    @Override
    public void setProgress(UUID uuid, String advancementKey, int progress) {
        // The stored value is replaced, not added to: with 3 stored, setProgress(uuid, key, 5)
        // leaves 5.
        String sql = "INSERT INTO player_progress (player_uuid, advancement_id, progress) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE progress = VALUES(progress)";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.setInt(3, progress);
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to set progress: " + e.getMessage()));
        }
    }

    @Override
    public int getProgress(UUID uuid, String advancementKey) {
        String sql = "SELECT progress FROM player_progress WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("progress");
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get progress: " + e.getMessage()));
        }

        // Returned both when no row exists and when the query fails, matching the column's DEFAULT
        // 0.
        return 0;
    }

    @Override
    public void resetProgress(UUID uuid, String advancementKey) {
        // With the row gone, getProgress() returns 0 for this pair afterwards.
        String sql = "DELETE FROM player_progress WHERE player_uuid = ? AND advancement_id = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to reset progress: " + e.getMessage()));
        }
    }

    @Override
    public Map<String, Integer> getAllProgress(UUID uuid) {
        Map<String, Integer> progressMap = new HashMap<>();
        String sql = "SELECT advancement_id, progress FROM player_progress WHERE player_uuid = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Ids are unique per player through the primary key, so no put overwrites an
                    // earlier entry.
                    progressMap.put(rs.getString("advancement_id"), rs.getInt("progress"));
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all progress: " + e.getMessage()));
        }

        return progressMap;
    }

    @Override
    public int getPlayerCompletedCount(UUID uuid) {
        // COUNT(*) always yields one row, so the fallback 0 below is reached only after an
        // exception.
        String sql = "SELECT COUNT(*) FROM player_advancements WHERE player_uuid = ?";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get completed count: " + e.getMessage()));
        }
        return 0;
    }

    @Override
    public Map<UUID, Integer> getAllCompletionCounts() {
        Map<UUID, Integer> counts = new HashMap<>();
        // One row per distinct player_uuid; players with no completed advancements have no row and
        // are therefore absent from the map.
        String sql = "SELECT player_uuid, COUNT(*) AS cnt FROM player_advancements GROUP BY player_uuid";

        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                try {
                    // UUID.fromString throws IllegalArgumentException for a string not in UUID
                    // form; skipping that row keeps the counts of every other player.
                    counts.put(UUID.fromString(rs.getString("player_uuid")), rs.getInt("cnt"));
                } catch (IllegalArgumentException ignored) {
                    // Skip rows whose UUID is malformed
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all completion counts: " + e.getMessage()));
        }
        return counts;
    }

    @Override
    public String getLatestCompleted(UUID uuid) {
        // Newest completed_at first; rows with equal timestamps come back in whatever order the
        // server returns, and LIMIT 1 keeps only the first.
        String sql = "SELECT advancement_id FROM player_advancements WHERE player_uuid = ? ORDER BY completed_at DESC LIMIT 1";

        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("advancement_id");
                }
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get latest completed: " + e.getMessage()));
        }
        // Null both when the player has completed nothing and when the query fails.
        return null;
    }

    @Override
    public void close() {
        // The isClosed check makes a second call do nothing; clearing the field makes later
        // getConnection() calls throw instead of touching the closed pool.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            dataSource = null;
            plugin.getLogger().info(ConsoleColors.success("MySQL connection pool closed"));
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The caller owns the returned connection and must close it; the methods above do so
        // through try-with-resources, which hands it back to the pool.
        if (dataSource == null || dataSource.isClosed()) {
            throw new SQLException("MySQL connection pool is not available");
        }
        return dataSource.getConnection();
    }
}
