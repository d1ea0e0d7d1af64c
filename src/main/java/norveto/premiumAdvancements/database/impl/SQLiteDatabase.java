/*
 * Stores completed advancements and per-advancement progress in one SQLite file, data.db, inside
 * the plugin's data folder, through one connection kept open from connect until close. Each query
 * method binds the player's UUID as text and the advancement key into a prepared statement on that
 * shared connection. On SQLException it logs a warning and returns a default (false, 0, an empty
 * collection or null) instead of throwing. connect must run before createTables or any query,
 * since those use the field directly; only getConnection reopens it when it is null or closed.
 * Both tables use (player_uuid, advancement_id) as primary key, so a player has at most one row
 * per advancement in each table.
 */
package norveto.premiumAdvancements.database.impl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

import norveto.premiumAdvancements.database.DatabaseInterface;
import norveto.premiumAdvancements.util.ConsoleColors;

/**
 * Connessione Persistente
 * Mantiene UNA SOLA connessione aperta per tutta la sessione
 * SQLite gestisce internamente i lock sul file
 */
public class SQLiteDatabase implements DatabaseInterface {

    private final Plugin plugin;
    /**
     * Opened by connect and set to null by close. Every method except getConnection assumes it is
     * already open.
     */
    private Connection connection;

    public SQLiteDatabase(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean connect() {
        try {
            File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) {
                // The folder must exist before the driver opens the file; SQLite creates data.db
                // itself on first open.
                dataFolder.mkdirs();
            }

            File dbFile = new File(dataFolder, "data.db");
            // The absolute path keeps the URL independent of the server's working directory, e.g.
            // a folder /srv/plugins/X gives jdbc:sqlite:/srv/plugins/X/data.db.
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();

            // Apri connessione e MANTIENILA aperta
            connection = DriverManager.getConnection(url);

            // connect reports success whenever getConnection did not throw; this check only
            // decides whether to log.
            if (!connection.isClosed()) {
                plugin.getLogger().info(ConsoleColors.success("SQLite database file opened"));
            }
            return true;

        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to connect to SQLite database!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
            return false;
        }
    }

    @Override
    public void createTables() {
        // IF NOT EXISTS lets this run on every start without touching existing rows. Failures are
        // logged and swallowed, so connect can succeed while tables are missing; later queries
        // then log their own errors.
        try (Statement stmt = connection.createStatement()) {
            // Tabella advancement - NO AUTOINCREMENT
            stmt.execute("CREATE TABLE IF NOT EXISTS player_advancements ("
                    + "    player_uuid TEXT NOT NULL,"
                    + "    advancement_id TEXT NOT NULL,"
                    + "    completed_at INTEGER NOT NULL,"
                    + "    PRIMARY KEY (player_uuid, advancement_id)"
                    + ")");

            // Tabella progressi - NO AUTOINCREMENT
            stmt.execute("CREATE TABLE IF NOT EXISTS player_progress ("
                    + "    player_uuid TEXT NOT NULL,"
                    + "    advancement_id TEXT NOT NULL,"
                    + "    progress INTEGER NOT NULL DEFAULT 0,"
                    + "    PRIMARY KEY (player_uuid, advancement_id)"
                    + ")");

            plugin.getLogger().info(ConsoleColors.success("SQLite tables created/verified"));

        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleColors.error("Failed to create SQLite tables!"));
            plugin.getLogger().severe(ConsoleColors.arrow("Error: " + e.getMessage()));
        }
    }

    @Override
    public void grantAdvancement(UUID uuid, String advancementKey) {
        // INSERT OR REPLACE on the composite key overwrites an existing row. Granting the same
        // advancement again resets completed_at to now, which makes it the result of
        // getLatestCompleted.
        String sql = "INSERT OR REPLACE INTO player_advancements (player_uuid, advancement_id, completed_at) VALUES (?, ?, ?)";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.setLong(3, System.currentTimeMillis());
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to grant advancement: " + e.getMessage()));
        }
    }

    @Override
    public void revokeAdvancement(UUID uuid, String advancementKey) {
        // Deleting a row that isn't there affects zero rows and raises no error. Progress rows for
        // the same key are left in place.
        String sql = "DELETE FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to revoke advancement: " + e.getMessage()));
        }
    }

    @Override
    public boolean hasAdvancement(UUID uuid, String advancementKey) {
        // Only existence matters, so rs.next() is true exactly when a matching row was found.
        String sql = "SELECT 1 FROM player_advancements WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);

            ResultSet rs = stmt.executeQuery();
            return rs.next();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to check advancement: " + e.getMessage()));
        }
        return false;
    }

    @Override
    public List<String> getPlayerAdvancements(UUID uuid) {
        List<String> advancements = new ArrayList<>();
        // There is no ORDER BY, so list order is whatever SQLite returns. If reading fails
        // partway, the keys read so far are still returned.
        String sql = "SELECT advancement_id FROM player_advancements WHERE player_uuid = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                advancements.add(rs.getString("advancement_id"));
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get player advancements: " + e.getMessage()));
        }

        return advancements;
    }

    @Override
    public void setProgress(UUID uuid, String advancementKey, int progress) {
        // Replaces the stored value outright, so progress is absolute, not added: setting 3 and
        // then 5 leaves 5.
        String sql = "INSERT OR REPLACE INTO player_progress (player_uuid, advancement_id, progress) VALUES (?, ?, ?)";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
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

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);

            ResultSet rs = stmt.executeQuery();
            // A missing row falls through to 0, the same result as a stored 0 or a failed query.
            if (rs.next()) {
                return rs.getInt("progress");
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get progress: " + e.getMessage()));
        }

        return 0;
    }

    @Override
    public void resetProgress(UUID uuid, String advancementKey) {
        // Removes the row instead of writing 0. getProgress then returns 0 for this key, and
        // getAllProgress leaves the key out.
        String sql = "DELETE FROM player_progress WHERE player_uuid = ? AND advancement_id = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, advancementKey);
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to reset progress: " + e.getMessage()));
        }
    }

    @Override
    public Map<String, Integer> getAllProgress(UUID uuid) {
        // Key order is not kept. Each advancement appears at most once because of the primary key.
        Map<String, Integer> progressMap = new HashMap<>();
        String sql = "SELECT advancement_id, progress FROM player_progress WHERE player_uuid = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                progressMap.put(rs.getString("advancement_id"), rs.getInt("progress"));
            }

        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all progress: " + e.getMessage()));
        }

        return progressMap;
    }

    @Override
    public int getPlayerCompletedCount(UUID uuid) {
        String sql = "SELECT COUNT(*) FROM player_advancements WHERE player_uuid = ?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            // COUNT(*) always yields one row, with 0 for a player with no advancements, so the
            // fallback 0 below is reached only on error.
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get completed count: " + e.getMessage()));
        }
        return 0;
    }

    @Override
    public Map<UUID, Integer> getAllCompletionCounts() {
        Map<UUID, Integer> counts = new HashMap<>();
        // One grouped query covers all players: rows (A,x), (A,y), (B,x) give {A=2, B=1}. Players
        // with no advancements are absent from the map, not mapped to 0.
        String sql = "SELECT player_uuid, COUNT(*) as cnt FROM player_advancements GROUP BY player_uuid";

        try (Statement stmt = connection.createStatement()) {
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                int count = rs.getInt("cnt");
                counts.put(uuid, count);
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get all completion counts: " + e.getMessage()));
        }
        return counts;
    }

    @Override
    public String getLatestCompleted(UUID uuid) {
        // completed_at holds the epoch milliseconds written by grantAdvancement, so the newest
        // grant comes first. Rows with equal timestamps come back in whatever order SQLite yields
        // them.
        String sql = "SELECT advancement_id FROM player_advancements WHERE player_uuid = ? ORDER BY completed_at DESC LIMIT 1";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString("advancement_id");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to get latest completed: " + e.getMessage()));
        }
        return null;
    }

    @Override
    public void close() {
        try {
            // The guard makes a second close, or a close before connect, do nothing. Setting the
            // field to null lets getConnection reopen later.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                connection = null;
                plugin.getLogger().info(ConsoleColors.success("SQLite database closed"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(ConsoleColors.warning("Failed to close SQLite database: " + e.getMessage()));
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Reopens lazily through connect, which handles and logs its own failure instead of
        // throwing.
        if (connection == null || connection.isClosed()) {
            connect();
        }
        return connection;
    }
}
